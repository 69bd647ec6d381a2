/*
 * Checked exception for a problem with the output directory, created through the static factory
 * with the caller's message unchanged.
 */
package roman10.analytics.crashlytics;

import android.support.annotation.NonNull;

public final class OutputDirectoryException extends Exception {
    OutputDirectoryException(@NonNull String message) {
        super(message);
    }

    public static OutputDirectoryException outputDirectoryException(@NonNull String message) {
        return new OutputDirectoryException(message);
    }
}
