/*
 * Keeps a process-wide link between the app and VideoProcessingService over Messengers: callers
 * start the service, bind to it and then exchange messages with it. Once the connection arrives,
 * the service is sent MSG_REGISTER_CLIENT with mMessenger as replyTo, and its replies reach
 * IncomingHandler. IncomingHandler forwards progress and task removal to the registered
 * ProgressListeners and sends status reports to analytics. A periodic check on a single-thread
 * scheduler keeps the service started and bound while the "cmd" cache holds pending commands, and
 * stops itself once the cache is empty. mIsBound, mService and mBgCheckHandle are the shared state
 * deciding whether to bind, send or schedule.
 */
package roman10.media.converterv2.processing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ixlevel.play.analytics.Analytics;
import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;
import ixlevel.utils.log.L;

import roman10.P;
import roman10.analytics.crashlytics.ConversionFailureCriticalException;
import roman10.analytics.crashlytics.ConversionFailureException;
import roman10.analytics.crashlytics.FabricLogger;
import roman10.analytics.googleanalytics.ConversionStatus;
import roman10.analytics.googleanalytics.ConversionTime;
import roman10.media.converterv2.commands.Conversion;
import roman10.model.DuplicatePathChecker;
import roman10.utils.Globals;

public class VideoServiceHandler {

    /**
     * Created lazily by videoServiceHandler(); every later call returns this same object.
     */
    private static VideoServiceHandler mInstance = null;

    /** Messenger for communicating with the service. */
    private Messenger mService = null;

    /** Flag indicating whether we have called bind on the service. */
    private boolean mIsBound;

    /**
     * Null means no periodic check is scheduled; startBgCheck and startProcessingService test it
     * to avoid scheduling a second one.
     */
    private ScheduledFuture mBgCheckHandle;

    /**
     * One worker thread, so check runs never overlap each other.
     */
    private final ScheduledExecutorService mScheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Handler of incoming messages from the service.
     */
    private final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The service has removed a task: drop the binding, then reload the "cmd" cache so
                // the local view matches the remaining commands.
                case VideoProcessingService.MSG_REMOVE_TASK:
                    L.d(this, "remove first task" );
                    doUnbindService();
                    DirectoryCacheSet<Conversion> cmdCache =
                            DirectoryCacheFactory.getCache("cmd");
                    if (cmdCache != null)
                        cmdCache.reload();

                    // Runs even when the cache lookup returned null, and before listeners are
                    // told, so they see the reloaded duplicate-path state.
                    DuplicatePathChecker.duplicatePathChecker().reload(cmdCache);
                    for (ProgressListener listener: progressListeners)
                        listener.onRemoveTask();
                    break;
                case VideoProcessingService.MSG_PROC_PROGRESS:
                    // Missing "progress" or "timestamp" keys read as 0 under Bundle defaults.
                    Bundle data = msg.getData();
                    for (ProgressListener listener: progressListeners) {
                        listener.onProgress(data.getInt("progress"), data.getLong("timestamp"));
                    }
                    break;
                case VideoProcessingService.MSG_NOTIFY_STATUS:
                    processStatus(msg.arg1, msg.getData());
                    break;
                case VideoProcessingService.MSG_DISCONNECT:
                    L.d(this, "MSG_DISCONNECT received");
                    doUnbindService();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Target we publish for the service to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    private VideoServiceHandler() {}

    /**
     * Class for interacting with the main interface of the service.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We are communicating with the service using a Messenger,
            // so here we get a client-side representation of that
            // from the raw IBinder object.
            mService = new Messenger(service);

            try {
                // register this client with the service
                Message msg = Message.obtain(null, VideoProcessingService.MSG_REGISTER_CLIENT);
                // replyTo is what lets the service address its messages back to IncomingHandler.
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // Nothing to do if the service has already crashed.
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing both lets the next startAndBoundProcessingService or startProcessingService
            // bind again instead of treating the link as live.
            mService = null;
            mIsBound = false;
            L.d(this, "remote service disconnected");
        }

    };


    /**
     * Stored by startBgCheck and startProcessingService; doUnbindService and processStatus rely on
     * it having been set first.
     */
    private Context mContext;

    /**
     * Success bumps the success counter; any other status except cancel logs an exception whose
     * type depends on the "critical" flag. Analytics then gets the status for every status,
     * including cancel.
     */
    private void processStatus(int status, Bundle data) {
        if (status == VideoProcessingRunnable.STATUS_SUCCESS)
            P.updateConversionSuccessCount(mContext.getApplicationContext());
        else {
            if (status != VideoProcessingRunnable.STATUS_CANCEL) {
                if (!data.getBoolean("critical"))
                    FabricLogger.fabricLogger(mContext).
                            logException(ConversionFailureException.create(
                                    data.getInt("profile_id"),
                                    data.getInt("parent_profile_id"),
                                    data.getString("command")));
                else
                    FabricLogger.fabricLogger(mContext).
                            logException(ConversionFailureCriticalException.create(
                                    data.getInt("profile_id"),
                                    data.getInt("parent_profile_id"),
                                    data.getString("command")));
            }
        }

        int profileId = data.getInt("profile_id");
        boolean critical = data.getBoolean("critical");
        int parentId = data.getInt("parent_profile_id");
        Analytics analytics = Globals.getInstance(mContext).analytics;

        ConversionStatus.sendConversionStatus(analytics,
                profileId,
                parentId,
                status, critical);

        long timeMs;
        // -1 stands for "no time reported": a bundle without "conversion_ms" returns the default
        // -1, so no time event is sent.
        if ((timeMs = data.getLong("conversion_ms", -1L)) != -1L) {
            ConversionTime.sendConversionTime(analytics,
                    profileId,
                    parentId,
                    timeMs, status, critical);
        }
    }

    /**
     * Plain list read by IncomingHandler and changed by add/removeProgressListener; a listener
     * added twice is called twice.
     */
    private final List<ProgressListener> progressListeners = new ArrayList<>();

    public interface ProgressListener {
        void onProgress(int progress, long timestamp);
        void onRemoveTask();
    }


    public static VideoServiceHandler videoServiceHandler() {
        if (mInstance == null)
            mInstance = new VideoServiceHandler();

        return mInstance;
    }


    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void cancelAllProcessing() {
        // Clearing the cache drops the queued commands locally; the message below reaches the
        // service only when it is connected.
        DirectoryCacheSet cache = DirectoryCacheFactory.getCache("cmd");
        if (cache != null)
            cache.clear();

        if (mIsBound && mService != null) {
            // cancel all tasks
            Message msg = Message.obtain(null, VideoProcessingService.MSG_CANCEL_CURRENT);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless bound and connected; the service is told which task to cancel by the
     * "TS" timestamp.
     */
    public void cancelOneProcessing(Context context, Conversion task) {
        // only need to call cancelOneProcessing when the service is running
        if (mIsBound && mService != null) {
            // cancel the task identified by its timestamp
            Message msg = Message.obtain(null, VideoProcessingService.MSG_CANCEL_ONE);
            Bundle data = new Bundle();
            data.putLong("TS",task.getTimestampMs());
            msg.setData(data);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * With flags 0, bindService does not create the service, so callers run startService first.
     * mIsBound turns true at once, while mService stays null until onServiceConnected.
     */
    public void doBindService(Context context) {
        // Establish a connection with the service.
        context.bindService(new Intent(context,
                VideoProcessingService.class), mConnection, 0);
        mIsBound = true;

        L.d(this, "Binding.");
    }


    /**
     * Unregisters while the binder is still held, then unbinds through mContext. The unregister is
     * skipped when the connection never arrived.
     */
    public void doUnbindService() {
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, VideoProcessingService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
            L.d(this,"Unbinding.");
        }
    }

    /**
     * Safe to call repeatedly: startService on a running service does not start a second copy, and
     * binding happens only while not already bound.
     */
    public void startAndBoundProcessingService(Context context) {
        L.d(this, "startAndBoundProcessingService");
        // Start video processing service if it is not already running
        Intent progressIntent = new Intent();
        progressIntent.setClass(context, VideoProcessingService.class);
        context.startService(progressIntent);

        if (!mIsBound) {
            L.d(this, "startAndBoundProcessingService: bind service");
            doBindService(context);
        }
    }

    /**
     * Runs now and then every 5 seconds. For example, with 3 commands pending each run re-ensures
     * the service is started and bound; the first run that finds the cache empty cancels the
     * schedule.
     */
    public void startBgCheck(final Context context) {
        mContext = context;
        L.d(this, "startBgCheck");

        if (mBgCheckHandle != null)
            L.d(this, "bgCheck already running");
        else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    L.d(this, "bgCheck is running");
                    DirectoryCacheSet cmdCache =
                            DirectoryCacheFactory.getCache("cmd");
                    L.d(this, "bgCheck is running 2 : "+(cmdCache == null ? 0 : cmdCache.size()));
                    if (cmdCache == null || cmdCache.isEmpty()) {
                        // no pending commands, stop checking
                        L.d(this, "bgCheck stopBgCheck");
                        stopBgCheck();
                        return;
                    }
                    else {
                        L.d(this, "bgCheck: before checking if remote service running");
                        startAndBoundProcessingService(context);
                    }
                }
            };
            mBgCheckHandle = mScheduler.scheduleAtFixedRate(task, 0L, 5L, TimeUnit.SECONDS);
        }
    }

    /**
     * When already connected, MSG_ADD_TASK asks the running service for the next task. When only
     * binding is pending (mService still null) nothing is sent, and the task is left for the
     * service to find.
     */
    public void startProcessingService(Context context) {
        mContext = context;
        // Start video processing service if it is not already running
        Intent progressIntent = new Intent();
        progressIntent.setClass(context, VideoProcessingService.class);
        context.startService(progressIntent);

        if (!mIsBound)
            doBindService(mContext);
        else {
            if (mService != null) {
                // ask the service to process the next task
                Message msg = Message.obtain(null, VideoProcessingService.MSG_ADD_TASK);

                try {
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Makes sure a periodic check exists so pending commands are resumed even if the binding
        // drops.
        if (mBgCheckHandle == null)
            startBgCheck(context);
    }

    /**
     * Called from inside the periodic task itself; clearing the handle lets a later startBgCheck
     * schedule again.
     */
    public void stopBgCheck() {
        if (mBgCheckHandle != null && !mBgCheckHandle.isCancelled()
                && !mBgCheckHandle.isDone()) {
            mBgCheckHandle.cancel(true);
            mBgCheckHandle = null;
        }
    }
}
