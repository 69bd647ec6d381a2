/*
 * Holds one lazily created, process-wide PrintWriter for a private debug file. printWriter stays
 * null until initPrintWriter succeeds. Autoflush is on, so each println reaches the file at once.
 * MODE_PRIVATE replaces the file's earlier contents on each init.
 */
package roman10.media.converterv2.remote;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

import ixlevel.utils.log.L;

public class RemoteGlobals {
    private static RemoteGlobals mInstance = null;

    public PrintWriter printWriter = null;

    private RemoteGlobals() {}

    public static RemoteGlobals getInstance() {
        if (mInstance == null)
            mInstance = new RemoteGlobals();

        return mInstance;
    }

    public void initPrintWriter(Context context) {
        try {
            String filename = "debug_remote.txt";
            printWriter = new PrintWriter(context.openFileOutput(filename,
                    Context.MODE_PRIVATE), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            L.e("cannot open debug file");
        }
    }

};
