// Stand-in for Fabric's Fabric: with(...) only notes in logcat which kits the app starts; nothing is
// set up and nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "started " + kit.getClass().getSimpleName() + " (reports stay in logcat)");
        }
    }
}
