// Stand-in for Google Analytics' GoogleAnalytics: hands out Trackers that log their hits to logcat
// and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * configResId is ignored here; the real one reads tracker settings from that XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
