/*
 * Sets a view's background through setBackground on Jelly Bean and later, and through the
 * deprecated setBackgroundDrawable on older API levels, which the suppression annotation covers.
 */
package ixlevel.utils.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import ixlevel.utils.Utils;

public class MyViewUtils {
	@SuppressWarnings("deprecation")
	public static void setViewBackground(View view, Drawable drawable) {
		if (Utils.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
