/*
 * Checked exception that marks a conversion failure as critical, a subtype of
 * ConversionFailureException so a catch of that type also catches it; its constructor is private,
 * so create is the only way to build one.
 */
package roman10.analytics.crashlytics;

import roman10.utils.C;

public final class ConversionFailureCriticalException extends ConversionFailureException {
    private ConversionFailureCriticalException(String message) {
        super(message);
    }

    /**
     * Example: create(5, -1, "boom") gives the message "Profile id: 5", then "Parent profile id:
     * -1", then "boom", each part split by C.LINE_SEPARATOR.
     */
    public static ConversionFailureCriticalException create(int conversionProfileId, int parentId, String message) {
        return new ConversionFailureCriticalException("Profile id: " +
                conversionProfileId +
                C.LINE_SEPARATOR +
                "Parent profile id: " +
                parentId +
                C.LINE_SEPARATOR +
                message
                );
    }
}
