/*
 * Scales a view evenly on both axes between 0 and 1, with the direction fixed at construction.
 * Start and end values come from the scaleUp flag, not from the view's current scale, so true
 * grows the view from 0 to 1 and false shrinks it from 1 to 0.
 */
package roman10.media.converterv2.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(VERSION_CODES.KITKAT)
public class ScaleTransition extends Transition {

    private static final String SCALE = "scale";

    private final boolean scaleUp;

    public ScaleTransition(boolean scaleUp) {
        this.scaleUp = scaleUp;
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(SCALE, scaleUp ? 1f : 0f);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put(SCALE, scaleUp ? 0f : 1f);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            // A view missing from either scene gets no animation.
            return null;
        }
        // The stored values were boxed as Float by put and unbox here; both axes then animate
        // together so the view keeps its proportions.
        float from = (float) startValues.values.get(SCALE);
        float to = (float) endValues.values.get(SCALE);

        AnimatorSet animators = new AnimatorSet();
        animators.playTogether(
            ObjectAnimator.ofFloat(endValues.view, View.SCALE_X, from, to),
            ObjectAnimator.ofFloat(endValues.view, View.SCALE_Y, from, to));
        return animators;
    }

}
