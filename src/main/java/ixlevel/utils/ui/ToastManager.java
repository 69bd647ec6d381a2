/*
 * Shows toasts through one shared instance that keeps the last toast and cancels it before showing
 * a new one, so messages replace each other instead of queueing. All four public methods end in
 * showToast. That method is synchronized on the instance and uses the application context, so the
 * kept toast does not hold on to an activity.
 */
package ixlevel.utils.ui;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastManager {
	private static final ToastManager instance = new ToastManager();

	private Toast toast;

	public static ToastManager getInstance() {
		return instance;
	}

	public void showShortToast(Context context, @StringRes int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public void showShortToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public void showLongToast(Context context, @StringRes int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public void showLongToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private synchronized void showToast(Context context, String message, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), message, duration);
		toast.show();
	}
}
