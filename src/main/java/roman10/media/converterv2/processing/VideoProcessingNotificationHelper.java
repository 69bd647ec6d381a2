/*
 * Builds and posts the app's conversion notifications. There are three kinds: a queue notification
 * naming the file being converted, a task notification with percent, speed and remaining time, and
 * a status notification for success, failure or cancel. Each kind has its own builder, created
 * lazily and then reused, so later calls change only title, text, progress and style. A failure
 * with the debug preference on makes the status notification open an e-mail send intent. Its body
 * holds media metadata, device details and three debug log files; other taps reopen the main
 * activity on a drawer tab. startOrUpdateTaskNotification also returns the Notification it posted.
 */
package roman10.media.converterv2.processing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.Locale;

import ixlevel.utils.Utils;
import ixlevel.utils.datetime.TimeUtils;
import ixlevel.utils.resource.FileUtils;

import roman10.P;
import roman10.media.converterv2.R;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.utils.C;

public class VideoProcessingNotificationHelper {
    /**
     * Callers pass these codes to notifyStatusNotification to choose its title and icon.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    public static final int STATUS_CANCEL = 2;

    /**
     * Each notification gets its own request code, because PendingIntents with an equal intent and
     * the same request code are matched and reused by the system.
     */
    private static final int NOTI_QUEUE_REQUEST_CODE = 0x1;
    private static final int NOTI_STATUS_REQUEST_CODE = 0x2;
    private static final int NOTI_TASK_REQUEST_CODE = 0x3;

    /**
     * Notification ids; posting again with the same id replaces the notification already shown.
     */
    private static final int NOTI_QUEUE = 100;
    private static final int NOTI_STATUS_SUCCESS = 201;
    private static final int NOTI_STATUS_FAILURE = 202;
    private static final int NOTI_STATUS_CANCEL = 203;
    public static final int NOTI_TASK = 102;

    private static VideoProcessingNotificationHelper instance;
    private final NotificationManager notificationManager;
    private final Context context;
    private NotificationCompat.Builder queueNotiBuilder;
    private NotificationCompat.Builder taskNotiBuilder;
    private NotificationCompat.Builder statusNotiBuilder;
    private VideoProcessingNotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * On API 21 and later, every 32-bit ABI is joined with a colon after each, such as
     * "armeabi-v7a:armeabi:"; older builds give the primary and secondary ABI joined by one colon.
     */
    private String getABI() {
        if (Utils.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String abis = "";
            for (String abi: Build.SUPPORTED_32_BIT_ABIS) {
                abis += abi + ":";
            }
            return abis;
        } else {
            return Build.CPU_ABI + ":" + Build.CPU_ABI2;
        }
    }

    /**
     * Device report for the failure e-mail body, with one "label: value" per line.
     */
    private String getDeviceInfo() {
        return "model: " + Build.MODEL + C.LINE_SEPARATOR +
                "device: " + Build.DEVICE + C.LINE_SEPARATOR +
                "version: " + Build.VERSION.RELEASE + C.LINE_SEPARATOR +
                "API level: " + Build.VERSION.SDK_INT + C.LINE_SEPARATOR +
                "ABI: " + getABI() + C.LINE_SEPARATOR +
                "Free storage space: " + getFreeSpace() + C.LINE_SEPARATOR +
                "Language: " + Locale.getDefault().getDisplayLanguage() +
                C.LINE_SEPARATOR;
    }

    private String getFreeSpace() {
        StringBuilder info = new StringBuilder();
        // getExternalFilesDirs may hold null entries for storage that is not available, so those
        // are skipped.
        for (File f: ContextCompat.getExternalFilesDirs(context, null)) {
            // Each path is followed directly by its free byte count, with no separator between
            // them.
            if (f != null) info.append(f.getAbsolutePath()).append(f.getFreeSpace()).append(C.LINE_SEPARATOR);
        }
        return info.toString();
    }

    /**
     * Synchronized so two threads cannot create two instances; the first caller's context is kept
     * for the rest of the process.
     */
    public static synchronized VideoProcessingNotificationHelper notificationHelper(final Context appContext) {
        if (instance == null ) instance = new VideoProcessingNotificationHelper(appContext);
        return instance;
    }

    public void cancelQueueNotification() {
        notificationManager.cancel(NOTI_QUEUE);
    }

    @SuppressWarnings("deprecation")
    public void notifyStatusNotification(int status, final String filePath, String content, String title) {
        // The builder is shared by every status, so the content intent and icon from an earlier
        // call remain unless this call overwrites them.
        if (statusNotiBuilder == null) statusNotiBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true);

        //if enable debug is true, we will prepare the email message
        final boolean enableDebug = P.getEnableDebug(context);

        // A failure without debug sets no content intent here, so the builder keeps whichever
        // intent it held before.
        if (status == STATUS_FAIL && enableDebug) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("plain/text");

            String versionName;
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "Unknown";
            }

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"})
                    .putExtra(Intent.EXTRA_SUBJECT, "Conversion failure for " + context.getString(R.string.app_name) + " " + versionName)
                    .putExtra(Intent.EXTRA_TEXT, "== Media info ==" + C.LINE_SEPARATOR + MediaMetadataExtractor.extract(filePath).toString() + C.LINE_SEPARATOR +
                            C.LINE_SEPARATOR + "== Device info ==" + C.LINE_SEPARATOR + getDeviceInfo() + C.LINE_SEPARATOR +
                            C.LINE_SEPARATOR + "== Local process ==" + C.LINE_SEPARATOR + FileUtils.readAll(context.getFileStreamPath("debug.txt")) + C.LINE_SEPARATOR +
                            C.LINE_SEPARATOR + "== Remote process ==" + C.LINE_SEPARATOR + FileUtils.readAll(context.getFileStreamPath("debug_remote.txt")) + C.LINE_SEPARATOR +
                            C.LINE_SEPARATOR + "== Remote jni process ==" + C.LINE_SEPARATOR + FileUtils.readAll(context.getFileStreamPath("debug_jni_remote.txt")));
            final PendingIntent contentIntent = PendingIntent.getActivity(context, NOTI_STATUS_REQUEST_CODE, intent, 0);
            statusNotiBuilder.setContentIntent(contentIntent);
        } else if (status != STATUS_FAIL) {
            //set up activity that will be launched
            final Intent intent = new Intent(context, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extra tells ActivityMain which drawer item to open, here the converted list.
            intent.putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, NOTI_STATUS_REQUEST_CODE, intent, 0);
            statusNotiBuilder.setContentIntent(contentIntent);
        }

        String statusTitle = "";
        // For an unknown status, the id stays the success id and the title stays empty.
        int notificationId = NOTI_STATUS_SUCCESS;
        switch (status) {
            case STATUS_SUCCESS:
                statusTitle = context.getResources().getString(R.string.noti_status_success_title_single);
                statusNotiBuilder.setSmallIcon(R.drawable.ic_stat_navigation_accept);
                notificationId = NOTI_STATUS_SUCCESS;
                break;
            case STATUS_FAIL:
                statusTitle = context.getResources().getString(R.string.noti_status_fail_title_single);
                statusNotiBuilder.setSmallIcon(R.drawable.ic_stat_alerts_and_states_warning);
                notificationId = STATUS_FAIL;
                break;
            case STATUS_CANCEL:
                statusTitle = context.getResources().getString(R.string.noti_status_cancel_title_single);
                statusNotiBuilder.setSmallIcon(R.drawable.ic_stat_action_about);
                notificationId = STATUS_CANCEL;
                break;
            default:
                break;
        }

        statusNotiBuilder.setContentTitle(statusTitle)
                .setContentText(content);
        // A failure with debug off expands to text asking the user to enable debug; every other
        // case clears the style so big text from an earlier failure does not carry over on the
        // reused builder.
        if (status == STATUS_FAIL && !enableDebug)
            statusNotiBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(context.getResources().getString(R.string.noti_ask_enable_debug)));
        else
            statusNotiBuilder.setStyle(null);
        notificationManager.notify(notificationId, statusNotiBuilder.build());
    }

    public void startOrUpdateQueueNotification(final String path, int currentIndex) {
        // The icon, auto-cancel and content intent are set once, and later calls update only the
        // title and text.
        if (queueNotiBuilder == null) {
            queueNotiBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_noti_small)
                    .setAutoCancel(true);

            final Intent intent = new Intent(context, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converting);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, NOTI_QUEUE_REQUEST_CODE, intent, 0);
            queueNotiBuilder.setContentIntent(contentIntent);
        }

        final String title = context.getResources().getString(R.string.noti_queue_progress_title, String.format(Locale.getDefault(), "%d", currentIndex));
        // Only the file's name is shown, not its full path.
        final String content = context.getResources().getString(R.string.noti_queue_progress_content, new File(path).getName());
        queueNotiBuilder.setContentTitle(title)
                .setContentText(content);
        notificationManager.notify(NOTI_QUEUE, queueNotiBuilder.build());
    }

    public Notification startOrUpdateTaskNotification(int total, int current, float speed) {
        if (taskNotiBuilder == null) {
            taskNotiBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_noti_small);

            final Intent intent = new Intent(context, ActivityMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converting);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, NOTI_TASK_REQUEST_CODE, intent, 0);
            taskNotiBuilder.setContentIntent(contentIntent);
        }

        final String title;
        final String content;

        // A zero total gives an indeterminate bar and "N.A." texts, avoiding a division by zero in
        // the percentage.
        if (total != 0){
            // With total 200 and current 50, progress is 25.0 and the title shows "25.00%". The
            // value is clamped to 0–100, so a current past the total shows 100.
            float progress = (float) current * 100 / (float) total;
            progress = Math.min(progress, 100);
            progress = Math.max(progress, 0);
            // At exactly 100, the bar switches to indeterminate.
            taskNotiBuilder.setProgress(100, (int) progress, progress == 100? true : false);

            title = context.getResources().getString(R.string.noti_task_progress_title, String.format(Locale.getDefault(), "%.2f%%", progress));
            // The remaining time is (total - current) / speed truncated to int; total 200, current
            // 50 and speed 2.5 give 60, which is passed to formatTimeToHHMMSS.
            content = context.getResources().getString(R.string.noti_task_progress_content, String.format(Locale.getDefault(), "%.1f", speed),
                    TimeUtils.formatTimeToHHMMSS((int) ((total - current) / speed)));
        } else {
            title = context.getResources().getString(R.string.noti_task_progress_title, "N.A.");
            content = context.getResources().getString(R.string.noti_task_progress_content, String.format(Locale.getDefault(), "%.1f", speed), "N.A.");
            taskNotiBuilder.setProgress(100, 0, true);
        }

        taskNotiBuilder.setContentTitle(title)
                .setContentText(content);
        final Notification notification = taskNotiBuilder.build();
        // Posted under NOTI_TASK, the one public id, and the same object is returned to the
        // caller.
        notificationManager.notify(NOTI_TASK, notification);

        return notification;
    }
}
