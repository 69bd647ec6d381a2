/*
 * Reads the app's version name from the package manager and falls back to the R.string.unknown
 * text when the package lookup throws NameNotFoundException.
 */
package ixlevel.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * @return the version name of the app
     */
    public static String getAppVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getString(R.string.unknown);
        }
    }
}
