/*
 * Main-screen transition wrapper that opens the media and history details screens with plain
 * startActivity calls and no shared-element animation. The thumbnail view argument is ignored, and
 * the exit-transition hook does nothing.
 */
package roman10.media.converterv2.transition;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import roman10.media.converterv2.details.HistoryDetailsActivity;
import roman10.media.converterv2.details.MediaDetailsActivity;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;

public class DummyMainActivityTransitionWrapper implements MainActivityTransitionWrapper {
    @NonNull
    private final Activity activity;

    public DummyMainActivityTransitionWrapper(@NonNull  Activity activity) {
        this.activity = activity;
    }

    public static DummyMainActivityTransitionWrapper create(@NonNull Activity activity) {
        return new DummyMainActivityTransitionWrapper(activity);
    }

    @Override
    public void setExitTransitions() {

    }

    @Override
    public void startDetailsActivity(@NonNull MediaGridItem item, View thumbnailView, int position) {
        // A MediaItemData item is passed whole; any other grid item is described only by its file
        // path and grid position.
        if (item instanceof MediaItemData) {
            activity.startActivity(MediaDetailsActivity.createStartIntent(activity, (MediaItemData) item));
        } else {
            activity.startActivity(MediaDetailsActivity.createStartIntent(activity, item.getFilePath(), position));
        }
    }

    @Override
    public void startConversionDetailsActivity(@NonNull HistoryItemData item, @Nullable MediaGridItem historyDetailsItem, View thumbnailView) {
        // historyDetailsItem may be null; instanceof is false for null, so a missing item takes
        // the overload that gets only the history entry.
        if (historyDetailsItem instanceof MediaItemData) {
            HistoryDetailsActivity.start(activity, item, (MediaItemData) historyDetailsItem);
        } else {
            HistoryDetailsActivity.start(activity, item);
        }
    }
}
