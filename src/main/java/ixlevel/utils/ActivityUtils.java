package ixlevel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import ixlevel.utils.ui.ToastManager;

public class ActivityUtils {
    /**
     * Starts the activity, or shows errorMsg if no app can handle the intent.
     */
    public static void startActivitySafe(Context context, Intent intent, @StringRes int errorMsg) {
        // startActivity throws ActivityNotFoundException when no app matches the intent; catching
        // it turns a crash into a toast.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance().showLongToast(context, errorMsg);
        }
    }

    /**
     * Starts the activity for a result, or tells the user that no app can handle the intent.
     */
    public static void startActivityForResultSafe(Fragment fragment, Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // This variant always shows the fixed no_app_for_intent message instead of taking one
            // from the caller.
            ToastManager.getInstance().showLongToast(fragment.getContext(), R.string.no_app_for_intent);
        }
    }
}
