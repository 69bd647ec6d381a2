/*
 * Runs the details screen's shared-element and slide animations on Lollipop and later, holding the
 * enter transition until the screenshot loads or 500 ms pass. setUpTransition must run first: it
 * names the screenshot to match the thumbnail and installs return transitions. On a fresh launch
 * it also hides the fab and toolbar and postpones entry. Each enter transition sets a flag when it
 * ends, and once both are set the hidden chrome animates back. One main-thread handler and one
 * runnable start the postponed transition at most once.
 */
package roman10.media.converterv2.transition;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.transition.AutoTransition;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import ixlevel.commons.transition.TransitionListenerAdapter;
import ixlevel.commons.transition.TransitionUtils;

import roman10.media.converterv2.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaDetailsActivityTransitionWrapperV21 implements MediaDetailsActivityTransitionWrapper {

    private static final int BATCH_TRANSITION_DURATION = 200;

    /**
     * toolbar, collapsingToolbar and titleText are set only on a fresh launch, which is also the
     * only case where the enter listeners that read them are installed.
     */
    private CollapsingToolbarLayout collapsingToolbar;
    private CharSequence titleText;
    private View fab;
    private Toolbar toolbar;

    @NonNull
    private final View screenshotView;
    @NonNull
    private final Activity activity;
    @NonNull
    private final String filePath;
    /**
     * Each is set when one enter transition ends; both must be true before the chrome is revealed.
     */
    private boolean sharedElementsEnterTransitionEnded;
    private boolean nonSharedElementsEnterTransitionEnded;
    /**
     * True only for a fresh launch with no saved state, until the postponed transition is started.
     */
    private boolean pendingEnterTransition;

    private static final int POSTPONE_ENTER_TRANSITION_TIMEOUT_MS = 500;
    private final Handler handler;
    private final Interpolator interpolator;
    private final EnterTransitionRunnable enterTransitionRunnable;


    private MediaDetailsActivityTransitionWrapperV21(Activity activity, @Nullable Bundle bundle, @NonNull String filePath) {
        this.activity = activity;
        this.pendingEnterTransition = bundle == null;
        handler = new Handler(Looper.getMainLooper());
        interpolator = new PathInterpolator(0.4f, 0, 0.2f, 1);
        enterTransitionRunnable = new EnterTransitionRunnable();
        // The lookup happens here, so the activity's content view must already be set when create
        // is called.
        screenshotView = activity.findViewById(R.id.screenshot);
        this.filePath = filePath;
    }

    public static MediaDetailsActivityTransitionWrapper create(@NonNull Activity activity, @Nullable Bundle bundle, @NonNull String filePath) {
        return new MediaDetailsActivityTransitionWrapperV21(activity, bundle, filePath);
    }

    private Transition createNonSharedElementsTransition(final boolean isEnter) {
        final TransitionSet set = new TransitionSet();

        Slide slide = new Slide();
        slide.addTarget(R.id.first_card);
        slide.addTarget(R.id.second_card);
        slide.addTarget(R.id.third_card);
        slide.addTarget(R.id.ad_view_frame);
        slide.setDuration(BATCH_TRANSITION_DURATION);
        slide.setInterpolator(new LinearOutSlowInInterpolator());
        set.addTransition(slide);

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.addTarget(R.id.appbar);
        // The screenshot is excluded so only the shared-element transition moves it.
        autoTransition.excludeTarget(R.id.screenshot, true);
        autoTransition.setDuration(BATCH_TRANSITION_DURATION);
        set.addTransition(autoTransition);

        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Return transitions reuse this builder with isEnter false, so only entry updates
                // the flags.
                if (isEnter) {
                    nonSharedElementsEnterTransitionEnded = true;
                    maybeEnterTransitionEnded();
                }
            }
        });
        return set;
    }

    private Transition createSharedElementsTransition(final boolean isEnter) {
        final String transitionName = TransitionUtils.encodeTransitionName(activity, R.string.transition_name_screenshot, filePath);

        TransitionSet set = new TransitionSet();
        set.addTransition(new ChangeBounds());
        set.addTransition(new ChangeTransform());
        set.addTransition(new ChangeClipBounds());
        set.addTransition(new ChangeImageTransform());

        // Targeting by transition name limits the set to the view that setUpTransition named to
        // match the thumbnail.
        set.addTarget(transitionName);
        set.setInterpolator(interpolator);
        set.setDuration(BATCH_TRANSITION_DURATION);
        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                if (isEnter) {
                    sharedElementsEnterTransitionEnded = true;
                    maybeEnterTransitionEnded();
                }
            }
        });
        return set;
    }

    private void maybeEnterTransitionEnded() {
        // Either transition may end first, and the second one to end triggers the reveal. Example:
        // the shared set ends, flags are true/false, nothing happens; then the slide ends, both
        // are true, the fab scales and the toolbar fades to 1 over 200 ms, and the saved title is
        // restored.
        if (sharedElementsEnterTransitionEnded && nonSharedElementsEnterTransitionEnded) {
            ViewCompat.animate(fab).scaleX(1.f).scaleY(1.f).setDuration(BATCH_TRANSITION_DURATION).start();
            ViewCompat.animate(toolbar).alpha(1.f).setDuration(BATCH_TRANSITION_DURATION).start();
            collapsingToolbar.setTitle(titleText);
        }

    }

    @Override
    public void cancelEnterTransition() {
        // Removes only queued posts; a transition that has already started is not undone.
        handler.removeCallbacks(enterTransitionRunnable);
    }

    @Override
    public void maybeScheduleEnterTransition() {
        if (pendingEnterTransition) {
            handler.postDelayed(enterTransitionRunnable, POSTPONE_ENTER_TRANSITION_TIMEOUT_MS);
        }
    }

    @Override
    public void onScreenshotLoaded() {
        // Posts without checking the flag; the runnable ignores the call if the timeout already
        // started the transition.
        handler.post(enterTransitionRunnable);
    }

    @Override
    public void finishActivity() {
        // Shrinks the fab over 100 ms, hides it, then finishes using the return transitions
        // installed in setUpTransition.
        ViewCompat.animate(fab)
                .scaleX(0.f)
                .scaleY(0.f)
                .setDuration(100)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        fab.setVisibility(View.GONE);
                        activity.finishAfterTransition();
                    }
                })
        ;
    }

    @Override
    public void setUpTransition() {
        fab = activity.findViewById(R.id.fab);

        // Must yield the same name the main screen gave the thumbnail, from the same resource and
        // file path, or the shared element won't match.
        TransitionUtils.encodeAndSetTransitionName(screenshotView, R.string.transition_name_screenshot, filePath);

        // Return transitions are installed even for a restored activity, so going back still
        // animates.
        activity.getWindow().setSharedElementReturnTransition(createSharedElementsTransition(false));
        activity.getWindow().setReturnTransition(createNonSharedElementsTransition(false));

        if (pendingEnterTransition) {
            // The fab and toolbar start invisible, and the current title is saved so
            // maybeEnterTransitionEnded can restore it.
            fab.setScaleX(0);
            fab.setScaleY(0);

            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            toolbar.setAlpha(0);

            collapsingToolbar = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar);
            titleText = collapsingToolbar.getTitle();

            activity.getWindow()
                    .setSharedElementEnterTransition(createSharedElementsTransition(true));
            activity.getWindow().setEnterTransition(createNonSharedElementsTransition(true));
            activity.postponeEnterTransition();
        }
    }

    /**
     * Shared by the timeout and the screenshot-load post; removing its own callbacks cancels
     * whichever post is still queued, and clearing the flag makes a second run do nothing.
     */
    private final class EnterTransitionRunnable implements Runnable {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (pendingEnterTransition) {
                pendingEnterTransition = false;
                activity.startPostponedEnterTransition();
            }
        }
    }

}
