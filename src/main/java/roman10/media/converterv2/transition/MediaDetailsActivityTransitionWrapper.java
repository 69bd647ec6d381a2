/*
 * Details-screen transition hooks; onScreenshotLoaded comes from the inherited DetailsActivity
 * listener.
 */
package roman10.media.converterv2.transition;

import roman10.media.converterv2.details.DetailsActivity;

public interface MediaDetailsActivityTransitionWrapper extends DetailsActivity.Listener {
    void maybeScheduleEnterTransition();

    void cancelEnterTransition();

    void finishActivity();

    void setUpTransition();
}
