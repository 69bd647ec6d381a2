/*
 * Bound service that starts the conversion runnable on a new thread and relays between Messenger
 * clients and that runnable. Clients register a reply Messenger and send add and cancel requests,
 * which are forwarded to the runnable if one exists. Runnable callbacks become messages sent to
 * every registered client. The service runs in the foreground with a task notification. When the
 * runnable reports termination or completion, it stops itself and tells clients to disconnect.
 */
package roman10.media.converterv2.processing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import ixlevel.utils.log.L;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;

public final class VideoProcessingService extends Service implements VideoProcessingRunnable.Callback {
    private VideoProcessingRunnable runnable;
    /**
     * Its binder is returned by onBind; the handler is created with the service's thread looper.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    /**
     * Guarded by synchronizing on the list, since runnable callbacks arrive on the worker thread
     * while registration runs in the handler.
     */
    final ArrayList<Messenger> clients = new ArrayList<>(); // Keeps track of all current registered clients.
    public static final String BUNDLE_KEY_CRITICAL = "critical";
    public static final String BUNDLE_KEY_COMMAND = "command";
    public static final String BUNDLE_KEY_PROGRESS = "progress";
    public static final String BUNDLE_KEY_TIMESTAMP = "timestamp";
    public static final String BUNDLE_KEY_PROFILE_ID = "profile_id";
    public static final String BUNDLE_KEY_PARENT_PROFILE_ID = "parent_profile_id";
    public static final String BUNDLE_KEY_CONVERSION_MS = "conversion_ms";
    public static final String BUNDLE_KEY_USE_PRO = "use_pro_feature";

    /**
     * Codes 1, 2, 5, 8 and 9 come from clients; 4, 6, 7 and 10 are sent to clients.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_REMOVE_TASK = 4;
    static final int MSG_ADD_TASK = 5;
    static final int MSG_DISCONNECT = 6;
    static final int MSG_PROC_PROGRESS = 7;
    static final int MSG_CANCEL_CURRENT = 8;
    static final int MSG_CANCEL_ONE = 9;
    static final int MSG_NOTIFY_STATUS = 10;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private final class IncomingHandler extends Handler { // Handler of incoming requests from clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    synchronized (clients) {
                        clients.add(msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    synchronized (clients) {
                        clients.remove(msg.replyTo);
                    }
                    break;
                case MSG_ADD_TASK:
                    // Requests arriving before any runnable exists are dropped.
                    if (runnable != null) {
                        runnable.addOneTask();
                    }
                    break;
                case MSG_CANCEL_CURRENT:
                    if (runnable != null) {
                        runnable.cancelCurrentTask();
                    }
                    break;
                case MSG_CANCEL_ONE:
                    Bundle b = msg.getData();
                    // A missing TS key reads as 0.
                    long timestampMs = b.getLong("TS");
                    if (runnable != null) {
                        runnable.cancelOneTask(timestampMs);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void processTask() {
        // A new runnable and thread are made only when none is running; a runnable that has
        // reported a status is no longer running.
        if (runnable != null && runnable.ifRunning()) {
            L.d(this, "current runnable is still running");
        } else {
            L.d(this, "create new runnable");
            runnable = new VideoProcessingRunnable(getApplicationContext(), this);
            new Thread(runnable).start();
        }
    }

    /**
     * Sends MSG_DISCONNECT to each client after stopSelf; failures are only logged and the client
     * stays registered.
     */
    private void stopService() {
        this.stopSelf();
        Message msg = Message.obtain();
        msg.what = VideoProcessingService.MSG_DISCONNECT;
        synchronized (clients) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    clients.get(i).send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void beforeProcessTerminated() {
        L.i("xxx: beforeProcessTerminated");
        stopService();
    }

    /***************** event callback *****************/

    @Override
    public void notifyStatus(int status, Conversion conversion, @NonNull Command command,
                             boolean critical, long durationMs) {
        // arg1 carries the status; the command text is added only for failures.
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_STATUS;
        msg.arg1 = status;
        Bundle b = new Bundle(5);
        b.putInt(BUNDLE_KEY_PROFILE_ID, command.profileId);
        b.putInt(BUNDLE_KEY_PARENT_PROFILE_ID, command.parentProfileId);
        L.i("xxx: whether conversion use prof features: "
            + conversion.isUseProFeature() + ":" + durationMs);
        b.putBoolean(BUNDLE_KEY_USE_PRO, conversion.isUseProFeature());
        if (status != VideoProcessingRunnable.STATUS_SUCCESS
                && status != VideoProcessingRunnable.STATUS_CANCEL) {
            b.putString(BUNDLE_KEY_COMMAND, command.toString());
        }
        b.putBoolean(BUNDLE_KEY_CRITICAL, critical);
        b.putLong(BUNDLE_KEY_CONVERSION_MS, durationMs);
        msg.setData(b);
        sendMessage(msg);
    }

    @Override
    public void onAllCommandsCompleted() {
        stopService();
    }

    @Override
    public void onOneCommandCompleted() {
        // The message carries no data, so clients learn only that one job finished.
        Message msg = Message.obtain();
        msg.what = MSG_REMOVE_TASK;
        synchronized (clients) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    clients.get(i).send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProgressUpdate(float progressRatio, long timeMills) {
        Message msg = Message.obtain();
        msg.what = MSG_PROC_PROGRESS;
        Bundle b = new Bundle(2);
        // Truncated to a whole percent, e.g. 49.8 becomes 49.
        b.putInt(BUNDLE_KEY_PROGRESS, (int) progressRatio);
        b.putLong(BUNDLE_KEY_TIMESTAMP, timeMills);
        msg.setData(b);
        sendMessage(msg);
    }

    private void sendMessage(Message msg) {
        synchronized (clients) {
            // Iterating backwards lets a dead client at index i be removed without skipping the
            // next one.
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    clients.get(i).send(msg);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    clients.remove(i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***************** LIFECYCLE METHODS *****************/

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("xxx: video processing service created");
        // Starts as a foreground service showing the task notification at zero progress.
        startForeground(
                VideoProcessingNotificationHelper.NOTI_TASK,
                VideoProcessingNotificationHelper.notificationHelper(this)
                    .startOrUpdateTaskNotification(0, 0, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("xxx: video prcoessing service destroyed");
        // Removes the foreground task notification and the queue notification.
        stopForeground(true);
        VideoProcessingNotificationHelper.notificationHelper(this).cancelQueueNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d(this, "onStartCommand");
        processTask();
        // The system does not restart the service if killed; unfinished jobs stay in the persisted
        // cache for the next start.
        return START_NOT_STICKY;
    }

}
