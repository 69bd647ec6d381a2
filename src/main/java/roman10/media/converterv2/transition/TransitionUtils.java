/*
 * Builds and applies transition names of the form resource string, colon, name, so a resource
 * reading cover and the name 42 give cover:42.
 */
package roman10.media.converterv2.transition;

import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.view.View;

import ixlevel.utils.Utils;

public class TransitionUtils {

    /**
     * Both ends of a shared-element transition need equal names, which this format gives when the
     * same resource and name are passed.
     */
    public static String encodeTransitionName(final Context context, @StringRes int subName, final String name) {
        return context.getString(subName) + ":" + name;
    }

    public static void encodeAndSetTransitionName(final View v, @StringRes int subName, final String name) {
        // Transition names exist only from API 21 on
        if (Utils.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        String transitionName = encodeTransitionName(v.getContext(), subName, name);
        v.setTransitionName(transitionName);
    }
}
