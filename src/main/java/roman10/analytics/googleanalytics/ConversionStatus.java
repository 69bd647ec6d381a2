/*
 * Sends one Google Analytics event hit for the outcome of a conversion. The static
 * sendConversionStatus is the only entry point: it builds a short-lived instance and calls send,
 * which sets a fixed category, an action derived from status and critical, and a label derived
 * from the profile ids. The mapping and label rule match ConversionTime, so the event and timing
 * reports line up.
 */
package roman10.analytics.googleanalytics;

import android.support.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;

import ixlevel.play.analytics.Analytics;

public final class ConversionStatus {
    private static final String CATEGORY = "conversion status";
    /**
     * Status 0 means success and 111 means cancelled; any other value is reported as a failure.
     */
    private static final int ACTION_SUCCCESS = 0;
    private static final int ACTION_CANCEL = 111;

    private final int conversionProfileId;
    private final boolean critical;
    private final int status;
    private final int parentProfileId;

    private ConversionStatus(int conversionProfileId,
                             int parentProfileId,
                             int status,
                             boolean critical) {
        this.conversionProfileId = conversionProfileId;
        this.parentProfileId = parentProfileId;
        this.status = status;
        this.critical = critical;
    }


    /**
     * Example: status 5 with critical false gives "intermediate failure", and with critical true
     * gives "failed"; status 0 or 111 ignores critical.
     */
    private String getAction() {
        switch (status) {
            case ACTION_SUCCCESS:
                return "success";
            case ACTION_CANCEL:
                return "cancelled";
            default:
                return critical ? "failed" : "intermediate failure";
        }
    }

    /**
     * A negative parent id falls back to the conversion's own id; a parent id of 0 or more is
     * used. Example: parent -1, conversion 7 gives "7"; parent 3 gives "3".
     */
    private String getLabel() {
        return Integer.toString(parentProfileId < 0 ? conversionProfileId : parentProfileId);
    }


    private void send(@NonNull Analytics analytics) {
        HitBuilders.EventBuilder eventBuilder =
                new HitBuilders.EventBuilder()
                        .setCategory(CATEGORY)
                        .setAction(getAction())
                        .setLabel(getLabel());
        // The builder's map goes to Analytics in a single call, so each sendConversionStatus call
        // sends one hit.
        analytics.send(eventBuilder.build());
    }

    public static void sendConversionStatus(@NonNull Analytics analytics,
                                            int conversionProfileId,
                                            int parentProfileId,
                                            int status,
                                            boolean critical) {
        new ConversionStatus(conversionProfileId,
                parentProfileId, status, critical)
                .send(analytics);
    }
}
