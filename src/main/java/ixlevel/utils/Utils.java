package ixlevel.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * @return the sign of a - b: -1, 0 or 1
     */
    public static int signum(long a, long b) {
        // Comparing avoids (int) (a - b), which overflows or truncates when longs are far apart.
        return a < b ? -1 : (a > b ? 1 : 0);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Tells the media store about files that were created, renamed or deleted:
     * existing paths are scanned, missing ones are removed from the media store.
     */
    public static void updateMediaStore(Context context, String[] paths) {
        List<String> existingPaths = new ArrayList<String>();
        for (String path : paths) {
            if (new File(path).exists()) {
                existingPaths.add(path);
            } else {
                // A missing file cannot be scanned, so its rows are removed by exact DATA path
                // match; rows with another spelling of the path stay.
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            }
        }
        // No scan when every path was missing or the array was empty. The scan runs
        // asynchronously, and null callbacks mean no notice when it ends.
        if (!existingPaths.isEmpty()) {
            MediaScannerConnection.scanFile(context, existingPaths.toArray(new String[existingPaths.size()]), null, null);
        }
    }
}
