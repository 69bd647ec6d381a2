/*
 * Builds shared-element transition names as a localized description, a colon and a data string,
 * for example "Photo:42", so that both screens derive the same name from the same item.
 */
package ixlevel.commons.transition;

import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.view.View;

import ixlevel.utils.Utils;

public class TransitionUtils {

    public static void encodeAndSetTransitionName( View v, @StringRes int descriptionId, String data ) {
        // Transition names exist only from Lollipop on, so older devices are left as they are.
        if( Utils.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            return;
        }
        v.setTransitionName(encodeTransitionName( v.getContext(), descriptionId, data ));
    }

    public static String encodeTransitionName( Context ctx, @StringRes int descriptionId, String data ) {
        return ctx.getString(descriptionId) + ":" + data;
    }

}
