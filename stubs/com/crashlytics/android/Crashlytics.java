// Stand-in for Crashlytics: core.logException(e) writes the non-fatal exception to logcat
// (android.util.Log) and sends nothing.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics instance;

    public final Core core = new Core();

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            instance = this;
        }
    }

    /**
     * Makes an instance on demand, unlike Crashlytics, whose getInstance returns the kit
     * registered with Fabric.
     */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static final class Core {
        private static final String TAG = "Crashlytics";

        public void logException(Throwable throwable) {
            Log.e(TAG, "non-fatal exception (not sent)", throwable);
        }
    }
}
