/*
 * Checked exception for a media type the caller did not expect, with the type number placed ahead
 * of the message.
 */
package roman10.analytics.crashlytics;

import android.support.annotation.NonNull;

public final class UnexpectedMediaTypeException extends Exception {
    UnexpectedMediaTypeException(@NonNull String message) {
        super(message);
    }

    /**
     * Example: create(3, "no track") gives "Unexpected media type = 3; no track".
     */
    public static UnexpectedMediaTypeException create(int mediaType, @NonNull String message) {
        return new UnexpectedMediaTypeException("Unexpected media type = " + mediaType +"; "+ message);
    }
}
