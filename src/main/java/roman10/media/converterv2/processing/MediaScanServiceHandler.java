/*
 * Keeps one process-wide handler that binds to the media scan service, passes the service's
 * progress and completion messages to a Listener, and recovers when the connection drops
 * unexpectedly. startService records the start intent, and bindService binds. On connection,
 * ScanServiceConnection registers this side's Messenger so IncomingHandler receives updates, and
 * unbindService unregisters it before unbinding. If the service disconnects on its own, the file
 * it was scanning is looked up in cross-process preferences and its failure count in the media
 * cache provider is raised. The last scan is then restarted and the service rebound.
 */
package roman10.media.converterv2.processing;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.resource.StreamUtils;

import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.model.MediaItemData;

/**
 * This class is responsible for binding/unbinding the media scan service in a process
 * It also handles problems due to the service being in a separate processes, crashing the application.
 *
 * Theoretically, it is the caller application process responsibiliy to bind/unbind this
 * IMPORTANT: the caller application process is responsible for bind and unbind the service for each service call
 *
 */
public final class MediaScanServiceHandler {
    /**
     * The same connection object is used for every bind and unbind, because unbindService must
     * receive the instance that bindService registered.
     */
    private final ScanServiceConnection connection;
    /**
     * Client-side Messenger wrapping IncomingHandler, sent as replyTo in the register and
     * unregister messages so the service knows where to post updates.
     */
    private final Messenger messenger;
    /**
     * Null until onServiceConnected and reset to null on disconnect; while null, unbindService
     * skips the unregister message.
     */
    private Messenger serviceMessenger;
    /**
     * Set from bindService's result and again in the connection callbacks; it prevents a second
     * bind and an unbind when nothing is bound.
     */
    private boolean isBound;
    /**
     * Kept so a scan interrupted by a service crash can be restarted with the same paths and
     * options.
     */
    private Intent lastIntent;
    private Listener listener;

    public interface Listener {
        void onScanProgress(@NonNull String progress);

        void onScanCompleted();
    }

    private static MediaScanServiceHandler instance;

    /**
     * The instance is created lazily under the class lock, and later calls ignore the context
     * argument.
     */
    public static MediaScanServiceHandler mediaScanServiceHandler(@NonNull final Context appContext) {
        synchronized (MediaScanServiceHandler.class) {
            if (instance == null) {
                instance = new MediaScanServiceHandler(appContext);
            }

            return instance;
        }
    }

    private MediaScanServiceHandler(@NonNull final Context appContext) {
        Assertion.requireApplicationContext(appContext);

        // A Handler built with no Looper argument uses the creating thread's Looper, so listener
        // callbacks run on the thread that first called mediaScanServiceHandler.
        messenger = new Messenger(new IncomingHandler());
        connection = new ScanServiceConnection(appContext);
    }

    private void processProgress(@NonNull Bundle bundle) {
        // A missing key gives null, which is turned into an empty string so the listener never
        // receives null.
        String progressPath = bundle.getString("bundle_key_progress_path");
        if (listener != null) listener.onScanProgress(progressPath != null ? progressPath: "");
    }

    private void processStatus() {
        if (listener != null) listener.onScanCompleted();
    }

    public void bindService(@NonNull final Context appContext) {
        Assertion.requireApplicationContext(appContext);

        if (isBound) return;
        // If binding fails, bindService returns false and isBound stays false, so a later call
        // tries again; BIND_AUTO_CREATE starts the service if it is not running.
        isBound = appContext.bindService(new Intent(appContext, MediaScanService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startService(@NonNull final Context context, @NonNull final ArrayList<String> paths,
                             @NonNull final ArrayList<String> excludedPaths, boolean showHidden) {
        // The intent is stored before starting so onServiceDisconnected can replay it.
        lastIntent = MediaScanService.create(context, paths, excludedPaths, showHidden);
        context.startService(lastIntent);
    }

    public void unbindService(@NonNull final Context context) {
        Assertion.requireApplicationContext(context);

        if (isBound) {
            if (serviceMessenger != null) {
                try {
                    // tell the service to stop sending updates to this client
                    Message msg = Message.obtain(null, MediaScanService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = messenger;
                    serviceMessenger.send(msg);
                } catch (final RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }

            // A deliberate unbind does not deliver onServiceDisconnected, so the recovery path
            // below runs only when the connection is lost.
            context.unbindService(connection);
            isBound = false;
        }
    }

    // handler of incoming messages from the scan service.
    private final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MediaScanService.MSG_NOTIFY_PROGRESS:
                    processProgress(msg.getData());
                    break;
                case MediaScanService.MSG_NOTIFY_COMPLETE:
                    processStatus();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    private final class ScanServiceConnection implements ServiceConnection {
        private final Context appContext;

        public ScanServiceConnection(@NonNull final Context appContext) {
            Assertion.requireApplicationContext(appContext);
            this.appContext = appContext;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Also set here because Android calls onServiceConnected again when a crashed service
            // is restarted under an existing binding.
            isBound = true;
            serviceMessenger = new Messenger(service);

            // tell service that you are interested in getting notified about status of scanning
            try {
                Message msg = Message.obtain(null, MediaScanService.MSG_REGISTER_CLIENT);
                msg.replyTo = messenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has crashed.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared first so that a later unbindService does not try to message a dead service.
            serviceMessenger = null;
            isBound = false;

            // The path stored in these shared preferences is treated as the file the scan was on
            // when the connection was lost.
            final CrossProcessesPreferences crossProcessesPreferences = CrossProcessesPreferences.crossProcessesPreferences(appContext);
            final String path = crossProcessesPreferences.getScanFilePath();
            L.e("xxx: unexpected unbinding, service crashed? " + path);

            final File file = new File(path);
            // If the file no longer exists, no record is written and the scan is not restarted;
            // only the rebind below happens.
            if (file.exists()) {
                // scan is not completed, we will restart
                // let's increase the failure count by 1
                boolean recordExist = false;
                // Starts at 1 so a path with no record is inserted with a count of 1, while an
                // existing count of 2 becomes 3.
                int count = 1;
                Cursor cursor = null;
                try {
                    cursor = appContext.getContentResolver().query(MediaCacheContentProvider.CONTENT_URI, new String[]{"scan_status"},
                            "path" + "=?", new String[]{path}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            //we only fetch one entry
                            count = cursor.getInt(cursor.getColumnIndex("scan_status")) + 1;
                            recordExist = true;
                        }
                    }
                } finally {
                    // The cursor is closed in finally so it is released even if reading the row
                    // throws.
                    StreamUtils.closeQuietly(cursor);
                }
                if (recordExist) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("scan_status", count);
                    appContext.getContentResolver().update(MediaCacheContentProvider.CONTENT_URI, contentValues,
                            "path" + "=?", new String[]{path});
                } else {
                    final String fileNameWithExt = file.getName();
                    int pos = fileNameWithExt.lastIndexOf(".");
                    // For "clip.final.mp4", pos is the last dot, so the name is "clip.final" and
                    // the extension is ".mp4" with its dot; for "README", the name is the whole
                    // string and the extension is "".
                    final String fileName = pos == -1? fileNameWithExt: fileNameWithExt.substring(0, pos);
                    final String fileExtension = pos == -1? "": fileNameWithExt.substring(pos);

                    // Only path, name, extension, size, modification time and the failure count
                    // come from the file; the other fields are passed as -1, 0 or empty strings.
                    MediaItemData data = MediaItemData.mediaItemDataNoId(path, fileName, fileExtension, file.length(),
                            file.lastModified(), -1, "", "", "", -1, 0, "", -1, -1, -1,
                            -1, count);
                    appContext.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI, data.createContentValues());
                }

                // No restart happens if startService was never called on this instance.
                if (lastIntent != null) appContext.startService(lastIntent);
            }

            // isBound was cleared above, so this performs a real bind, and onServiceConnected will
            // register the client again.
            bindService(appContext);
        }
    }
}
