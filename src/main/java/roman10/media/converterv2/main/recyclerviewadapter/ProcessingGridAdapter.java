/*
 * Shows conversions in progress. onProgress offers a progress update to the shown items in order
 * and redraws only the first one that accepts it.
 */
package roman10.media.converterv2.main.recyclerviewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ixlevel.commons.recyclerview.MultiSelector;

import roman10.model.ProgressConversion;

public final class ProcessingGridAdapter extends MediaGridAdapter<ProgressConversion> {

    public ProcessingGridAdapter(@NonNull Context context, @NonNull Fragment fragment,
                                 @NonNull MediaGridItemViewHolder.Listener listener,
                                 @NonNull MultiSelector multiSelector) {
        super(context, fragment, listener, multiSelector);
    }

    public void onProgress(int progress, long timestamp) {
        int len=getItemCount();
        for (int i=0; i<len;i++) {
            // Stops at the first item whose maybeUpdateProgress returns true, so later items are
            // not offered the update. Items hidden by the filter are not offered it either.
            if (mediaItems.get(i).maybeUpdateProgress(progress, timestamp)) {
                notifyItemChanged(i);
                break;
            }
        }
    }
}
