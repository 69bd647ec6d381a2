/*
 * Details-screen transition wrapper that runs no animation: every transition hook does nothing,
 * and finishing closes the activity at once.
 */
package roman10.media.converterv2.transition;

import android.app.Activity;
import android.support.annotation.NonNull;

public class DummyDetailsActivityTransitionWrapper implements MediaDetailsActivityTransitionWrapper {
    @NonNull
    private final Activity activity;

    private DummyDetailsActivityTransitionWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * This factory is the only way to build one, since the constructor is private.
     */
    public static DummyDetailsActivityTransitionWrapper create(@NonNull Activity activity) {
        return new DummyDetailsActivityTransitionWrapper(activity);
    }

    @Override
    public void cancelEnterTransition() {

    }

    @Override
    public void maybeScheduleEnterTransition() {

    }

    @Override
    public void onScreenshotLoaded() {

    }

    @Override
    public void finishActivity() {
        // Finishes immediately, because there is no exit animation to wait for.
        activity.finish();
    }

    @Override
    public void setUpTransition() {

    }
}
