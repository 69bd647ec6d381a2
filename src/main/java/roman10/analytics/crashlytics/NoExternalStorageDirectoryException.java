/*
 * Checked exception for a missing external storage directory, built through its static factory.
 */
package roman10.analytics.crashlytics;

import android.support.annotation.NonNull;

public class NoExternalStorageDirectoryException extends Exception {
    NoExternalStorageDirectoryException(@NonNull String message) {
        super(message);
    }

    /**
     * Only wraps the given message, adding no prefix to it.
     */
    public static NoExternalStorageDirectoryException noExternalStorageDirectoryException(@NonNull String message) {
        return new NoExternalStorageDirectoryException(message);
    }

}
