/*
 * Sends one Google Analytics timing hit for how long a conversion took. The static
 * sendConversionTime builds a short-lived instance and calls send, which sets a fixed category,
 * the elapsed milliseconds as the value, a label from the profile ids and a variable from status
 * and critical. The label and variable rules repeat ConversionStatus, so both reports group
 * conversions the same way.
 */
package roman10.analytics.googleanalytics;

import android.support.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;

import ixlevel.play.analytics.Analytics;
import ixlevel.utils.log.L;

public final class ConversionTime {
    /**
     * Changing this category string would split timing data into a new report group.
     */
    private static final String CATEGORY = "conversion time unit corrected";
    private static final int ACTION_SUCCCESS = 0;
    private static final int ACTION_CANCEL = 111;

    private final int conversionProfileId;
    private final int parentProfileId;
    /**
     * Passed to the timing builder as given, with no unit conversion in this class.
     */
    private final long conversionTimeMs;
    private final int status;
    private final boolean critical;

    private ConversionTime(int conversionProfileId,
                           int parentProfileId,
                           long conversionTimeMs,
                           int status,
                           boolean critical) {
        this.conversionProfileId = conversionProfileId;
        this.parentProfileId = parentProfileId;
        this.conversionTimeMs = conversionTimeMs;
        this.status = status;
        this.critical = critical;
    }

    /**
     * A negative parent id falls back to the conversion id. Example: parent -1, conversion 4 gives
     * "4"; parent 2 gives "2".
     */
    private String getLabel() {
        return Integer.toString(parentProfileId < 0 ? conversionProfileId : parentProfileId);
    }

    /**
     * Example: status 0 gives "success", 111 gives "cancelled", and 9 gives "failed" when critical
     * is true or "intermediate failure" when it is false.
     */
    private String getVariable() {
        switch (status) {
            case ACTION_SUCCCESS:
                return "success";
            case ACTION_CANCEL:
                return "cancelled";
            default:
                return critical ? "failed" : "intermediate failure";
        }
    }

    private void send(@NonNull Analytics analytics) {
        L.i("xxx: conversion ms: " + conversionTimeMs);
        HitBuilders.TimingBuilder timingBuilder =
                new HitBuilders.TimingBuilder()
                        .setCategory(CATEGORY)
                        .setValue(conversionTimeMs)
                        .setLabel(getLabel())
                        .setVariable(getVariable());
        analytics.send(timingBuilder.build());
    }

    /**
     * Each call builds a new instance and sends exactly one timing hit.
     */
    public static void sendConversionTime(@NonNull Analytics analytics,
                                          int conversionProfileId,
                                          int parentProfileId,
                                          long conversionTimeMs,
                                          int status,
                                          boolean critical) {
        ConversionTime conversionTime = new ConversionTime(conversionProfileId,
                parentProfileId,
                conversionTimeMs,
                status, critical);
        conversionTime.send(analytics);
    }
}
