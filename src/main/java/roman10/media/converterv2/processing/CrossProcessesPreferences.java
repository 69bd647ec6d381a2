/*
 * Stores the path of the media file currently being scanned in a Tray preference store, which
 * other processes of the app can read. A lazily created singleton gives every caller the same
 * store.
 */
package roman10.media.converterv2.processing;

import android.content.Context;
import android.support.annotation.NonNull;

import net.grandcentrix.tray.TrayAppPreferences;

public final class CrossProcessesPreferences {
    private static final String SHARED_PREF_CURRENT_SCAN_FILE = "pref_current_scan_file";

    private final TrayAppPreferences appPreferences;

    private static CrossProcessesPreferences instance;

    public static CrossProcessesPreferences crossProcessesPreferences(@NonNull Context context) {
        // Creating under the class lock means concurrent first calls build one instance, using the
        // first caller's context.
        synchronized (CrossProcessesPreferences.class) {
            if (instance == null) {
                instance = new CrossProcessesPreferences(context);
            }
            return instance;
        }
    }

    private CrossProcessesPreferences(@NonNull Context context) {
        appPreferences = new TrayAppPreferences(context);
    }

    @NonNull
    public String getScanFilePath() {
        // An unset path comes back as an empty string.
        String cur = appPreferences.getString(SHARED_PREF_CURRENT_SCAN_FILE, "");
        if (cur == null) {
            return "";
        }
        return cur;
    }

    public void setScanFilePath(@NonNull String path) {
        appPreferences.put(SHARED_PREF_CURRENT_SCAN_FILE, path);
    }
}
