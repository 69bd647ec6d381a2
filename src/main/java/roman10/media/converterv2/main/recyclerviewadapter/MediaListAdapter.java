/*
 * Sorts MediaItemData items with a comparator that starts from the stored video list sort order. A
 * new order is saved back through P only when the base sort actually changed the order.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ixlevel.commons.recyclerview.MultiSelector;

import roman10.P;
import roman10.model.MediaItemData;
import roman10.model.comparators.MediaItemDataComparator;

public final class MediaListAdapter extends MediaGridAdapter<MediaItemData> {

    public MediaListAdapter(@NonNull Context context, @NonNull Fragment fragment,
                            @NonNull MediaGridItemViewHolder.Listener listener,
                            @NonNull MultiSelector multiSelector) {
        super(context, fragment, new MediaItemDataComparator(P.getVideoListSortOrder(context)),
                listener, multiSelector);
    }

    @Override
    public boolean sort(int order) {
        // The order is saved only when the base sort returned true, so an unchanged order is never
        // written again.
        if (super.sort(order)) {
            P.setVideoListSortOrder(context, order);
            return true;
        }
        return false;
    }
}
