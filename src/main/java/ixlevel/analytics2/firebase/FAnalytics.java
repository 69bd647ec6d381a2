/*
 * Wraps one FirebaseAnalytics handle in a lazily created, process-wide instance and forwards named
 * events, with or without a parameter Bundle, to it. Only the Context given on the first
 * getInstance call is used; later contexts are ignored.
 */
package ixlevel.analytics2.firebase;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FAnalytics {

    private final FirebaseAnalytics analytics;
    private static FAnalytics instance;

    public static FAnalytics getInstance(@NonNull Context context) {
        // Locking on the class stops two threads from both seeing null and building two wrappers.
        synchronized (FAnalytics.class) {
            if (instance == null) {
                instance = new FAnalytics(context);
            }
            return instance;
        }
    }

    private FAnalytics(@NonNull Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(@NonNull String name) {
        analytics.logEvent(name, null);
    }

    public void logEvent(@NonNull String name, @NonNull Bundle params) {
        analytics.logEvent(name, params);
    }
    
}
