/*
 * A Transition that animates a view's color filter from one chosen color to another, blending the
 * colors with ArgbEvaluator. The colors come from setFromColor and setToColor, not from the views,
 * so they must be set before the transition runs; the captured values are stored but never read
 * back.
 */
package ixlevel.commons.transition;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageTintTransition extends Transition {

    private static final String COLOR = "tint:color";

    private int fromColor;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int toColor;

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(COLOR, toColor);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        transitionValues.values.put(COLOR, fromColor);
    }

    @Override
    public Animator createAnimator(
            ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view missing from either scene gets no animator.
        if (startValues == null || endValues == null) {
            return null;
        }
        View view = endValues.view;
        // ObjectAnimator looks up a setColorFilter setter that takes the color on the end view
        // each frame, so the target must have one, as ImageView does.
        return ObjectAnimator.ofObject(view, "colorFilter", evaluator, fromColor, toColor);
    }

    public void setFromColor(int fromColor) {
        this.fromColor = fromColor;
    }

    public void setToColor(int toColor) {
        this.toColor = toColor;
    }

}
