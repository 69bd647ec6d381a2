/*
 * A Transition that grows a view from scale 0 to 1, or shrinks it from 1 to 0, depending on
 * scaleUp. The fixed start and end scales are stored as captured values and read back in
 * createAnimator, which scales X and Y together on the end view.
 */
package ixlevel.commons.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;

@TargetApi(19)
public class ScaleTransition extends Transition {

    private static final String SCALE = "scale";

    private final boolean scaleUp;

    public ScaleTransition(boolean scaleUp) {
        this.scaleUp = scaleUp;
    }

    @Override public void captureEndValues( TransitionValues transitionValues ) {
        transitionValues.values.put(SCALE, (scaleUp ? 1.f : 0f));
    }

    @Override public void captureStartValues( TransitionValues transitionValues ) {
        transitionValues.values.put(SCALE, (scaleUp ? 0f : 1.f));
    }

    @Override public Animator createAnimator( ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues ) {
        // Only a view present in both the start and end scenes is animated.
        if (startValues == null || endValues == null) {
            return null;
        }
        // The values were boxed as Float when they were put, so this cast and unboxing succeed.
        float scaleStart = (Float) startValues.values.get(SCALE);
        float scaleEnd = (Float) endValues.values.get(SCALE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(endValues.view, "scaleX", scaleStart, scaleEnd),
                ObjectAnimator.ofFloat(endValues.view, "scaleY", scaleStart, scaleEnd)
        );
        return animatorSet;
    }

}
