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
        if (startValues == null || endValues == null) {
            return null;
        }
        View view = endValues.view;
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view, "colorFilter", evaluator, fromColor, toColor);
        return objectAnimator;
    }

    public void setFromColor(int resourceId) {
        fromColor = resourceId;
    }

    public void setToColor(int resourceId) {
        toColor = resourceId;
    }

}
