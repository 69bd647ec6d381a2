/*
 * Gives all five Transition.TransitionListener callbacks empty bodies, so a subclass overrides
 * only the events it cares about; the KitKat target annotation marks the android.transition API
 * level these methods rely on.
 */
package ixlevel.commons.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * Transition listener with empty methods; override only those needed.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TransitionListenerAdapter implements Transition.TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
