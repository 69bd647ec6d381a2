/*
 * Parses number text and, when parsing fails, returns the caller's default and shows a short toast
 * naming the bad value. The Context both loads the error string and shows the toast.
 */
package ixlevel.utils.string;

import android.content.Context;

import ixlevel.utils.R;
import ixlevel.utils.ui.ToastManager;

public class StringParser {

    public static float parseFloatSafe(Context context, String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            ToastManager.getInstance()
                .showShortToast(context, context.getString(R.string.error_invalid_float, value));
            return defaultValue;
        }
    }

    public static int parseIntSafe(Context context, String value, int defaultValue) {
        try {
            // Unlike parseFloat, parseInt rejects surrounding whitespace, so " 5" falls back to
            // the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            ToastManager.getInstance()
                .showShortToast(context, context.getString(R.string.error_invalid_integer, value));
            return defaultValue;
        }
    }
}
