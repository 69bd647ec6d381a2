/*
 * Contract for setting the main screen's exit transition and opening details screens;
 * thumbnailView is the view a shared-element animation starts from.
 */
package roman10.media.converterv2.transition;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.HistoryItemData;

public interface MainActivityTransitionWrapper {
    void setExitTransitions();

    void startDetailsActivity(@NonNull MediaGridItem item, View thumbnailView, int position);

    void startConversionDetailsActivity(@NonNull  HistoryItemData item, @Nullable MediaGridItem historyDetailsItem, View thumbnailView);
}
