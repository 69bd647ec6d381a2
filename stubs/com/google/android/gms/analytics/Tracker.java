// Stand-in for Google Analytics' Tracker: send() writes the hit (with the current screen name) to
// logcat (android.util.Log) and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit (not sent): screen=" + screenName + " " + hit);
    }
}
