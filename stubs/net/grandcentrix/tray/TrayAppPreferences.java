// Stand-in for Tray's TrayAppPreferences: string preferences shared by every process of the app.
// Each key is a small file under the app's files dir, read afresh on every get and replaced whole
// (written aside, then renamed) on every put, so a value one process puts is what another one gets.
package net.grandcentrix.tray;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TrayAppPreferences {
    private static final String TAG = "TrayAppPreferences";
    private final File dir;

    public TrayAppPreferences(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "tray_app_preferences");
    }

    public String getString(String key, String defaultValue) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + key, e);
            return defaultValue;
        }
    }

    public void put(String key, String value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File tmp = File.createTempFile(file.getName(), ".tmp", dir);
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot replace " + file);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + key, e);
        }
    }

    private File fileOf(String key) {
        return new File(dir, Uri.encode(key));
    }
}
