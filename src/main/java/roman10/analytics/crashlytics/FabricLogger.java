/*
 * Lazy process-wide singleton that starts Fabric with a Crashlytics kit once, on first creation,
 * and then forwards exceptions to Crashlytics; logException is an instance method, so it can only
 * be reached after fabricLogger has run that setup.
 */
package roman10.analytics.crashlytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public final class FabricLogger {
    private static FabricLogger instance;

    private FabricLogger(@NonNull Context context) {
        Fabric.with(context,
                new Crashlytics());
    }

    public static FabricLogger fabricLogger(@NonNull Context context) {
        // Locking on the class makes concurrent first calls build one instance and call
        // Fabric.with once; the context passed on any later call is ignored.
        synchronized (FabricLogger.class) {
            if (instance == null) {
                instance = new FabricLogger(context);
            }
            return instance;
        }
    }

    public void logException(@NonNull Exception e) {
        Crashlytics.getInstance().core.logException(e);
    }
}
