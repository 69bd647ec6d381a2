/*
 * Checked exception for a conversion failure whose message carries the profile id and the parent
 * profile id ahead of the caller's text.
 */
package roman10.analytics.crashlytics;

import roman10.utils.C;

public class ConversionFailureException extends Exception {
    /**
     * Package-private so the critical subclass can call it, while callers outside the package must
     * go through create.
     */
    ConversionFailureException(String message) {
        super(message);
    }

    public static ConversionFailureException create(int conversionProfileId, int parentId, String message) {
        return new ConversionFailureException("Profile id: " +
                conversionProfileId +
                C.LINE_SEPARATOR +
                "Parent profile id: " +
                parentId +
                C.LINE_SEPARATOR +
                message
        );
    }
}
