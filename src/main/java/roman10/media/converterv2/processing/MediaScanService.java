/*
 * Scans files and directory trees for audio and video files and inserts one row per newly found
 * file into the media cache content provider. Each start intent runs on the IntentService worker
 * thread: onHandleIntent loads the path and size of every cached row into detectedMediaSet, walks
 * each include path through getMediaFromDirectoryRecur, which passes files to scanFile, then sends
 * MSG_NOTIFY_COMPLETE. Bound clients register a Messenger through IncomingHandler and receive
 * throttled MSG_NOTIFY_PROGRESS messages carrying the current path. Around each metadata call the
 * file path is stored in CrossProcessesPreferences and cleared afterwards.
 */
package roman10.media.converterv2.processing;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.resource.StreamUtils;

import roman10.media.converterv2.database.Database;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.FileFolderType;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.utils.FileTypeChecker;

public final class MediaScanService extends IntentService {
    /**
     * Key of the absolute path inside the data bundle of MSG_NOTIFY_PROGRESS.
     */
    public static final String BUNDLE_KEY_PROGRESS_FILE_PATH = "bundle_key_progress_path";
    public static final String BUNDLE_KEY_SCAN_INCLUDE_PATHS = "bundle_key_scan_include_paths";
    public static final String BUNDLE_KEY_SCAN_EXCLUDE_PATHS = "bundle_key_scan_exclude_paths";
    public static final String BUNDLE_KEY_SHOW_HIDDEN = "bundle_key_show_hidden";
    private static final String NAME = "MediaScanService";

    /**
     * Codes 1 and 2 come from clients with msg.replyTo set to their Messenger; codes 3 and 4 go
     * from the service to registered clients.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_NOTIFY_PROGRESS = 3;
    public static final int MSG_NOTIFY_COMPLETE = 4;

    /**
     * Roots are level 0, so directories down to 20 levels below a root are listed; anything deeper
     * is logged and skipped.
     */
    private static final int MAX_RECURSIVE_LEVEL = 20;
    private static final int SCAN_PROGRESS_REPORT_INTERVAL_MIN = 1000;

    /**
     * Guarded by its own lock because IncomingHandler changes it on the thread that built the
     * service while sendMessage iterates it on the worker thread.
     */
    @NonNull
    private final List<Messenger> clients = new ArrayList<>();
    /**
     * Path and size of each row already cached, refilled at the start of every intent; a file
     * whose key is present is not scanned again.
     */
    @NonNull
    private final Set<MediaKey> detectedMediaSet = new HashSet<>();
    @NonNull
    private final Messenger messenger;

    /**
     * Set by onHandleIntent before any scanning reads it.
     */
    private ArrayList<String> excludePaths;
    private boolean showHidden;
    private final MediaKey mediaKey;
    /**
     * Starts at 0 and is not reset between intents.
     */
    private long lastProgressReportTimeMillis;

    public MediaScanService() {
        super(NAME);
        // A Handler created without a looper binds to the constructing thread, so register and
        // unregister messages run there, not on the worker thread.
        messenger = new Messenger(new IncomingHandler());
        mediaKey = MediaKey.emptyMediaKey();
    }

    /**
     * Only builds the intent; the caller must start the service with it.
     */
    public static Intent create(@NonNull Context context, @NonNull ArrayList<String> includePaths,
                                @NonNull ArrayList<String> excludePaths, boolean showHidden) {
        Intent intent = new Intent();
        intent.setClass(context, MediaScanService.class);
        intent.putStringArrayListExtra(BUNDLE_KEY_SCAN_INCLUDE_PATHS, includePaths);
        intent.putStringArrayListExtra(BUNDLE_KEY_SCAN_EXCLUDE_PATHS, excludePaths);
        intent.putExtra(BUNDLE_KEY_SHOW_HIDDEN, showHidden);
        return intent;
    }

    private void getMediaFromDirectoryRecur(@NonNull File scanFile, int recursiveLevel) {
        //it may be time consuming, make sure it's not running on the UI thread
        Assertion.assertNonMainThread();
        // Matches the exact absolute path string, and only for roots and subdirectories, because
        // files found in a listing go straight to scanFile.
        if (excludePaths.contains(scanFile.getAbsolutePath())) {
            return;
        }
        if (recursiveLevel > MAX_RECURSIVE_LEVEL) {
            L.e(this, "getMediaFromDirectoryRecur more than " + MAX_RECURSIVE_LEVEL + " levels");
            return;
        }
        if (!scanFile.exists()) {
            return;
        }

        maybeReportProgress(scanFile);

        // A root include path may itself be a single file.
        if (scanFile.isFile()) {
            scanFile(scanFile);
            return;
        }

        // listFiles gives null when the directory cannot be listed, which ends this branch
        // silently.
        File[] files = scanFile.listFiles();
        if (files == null) {
            return;
        }

        for (File file: files) {
            // Hidden filtering applies to children only; a hidden root is still scanned.
            if (!showHidden && file.isHidden()) {
                continue;
            }

            if (file.isDirectory()) {
                getMediaFromDirectoryRecur(file, recursiveLevel + 1);
            } else {
                scanFile(file);
            }
        }
    }

    /**
     * sends the current scan path to the registered clients, at most once per
     * SCAN_PROGRESS_REPORT_INTERVAL_MIN milliseconds
     */
    private void maybeReportProgress(File scanFile) {
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // Strictly more than 1000 ms must pass: after a report at 5000, a call at 6000 sends
        // nothing and one at 6001 sends.
        if (currentTimeMillis - lastProgressReportTimeMillis > SCAN_PROGRESS_REPORT_INTERVAL_MIN) {
            lastProgressReportTimeMillis = currentTimeMillis;
            Message msg = Message.obtain();
            msg.what = MSG_NOTIFY_PROGRESS;
            Bundle bundle = new Bundle(1);
            bundle.putString(BUNDLE_KEY_PROGRESS_FILE_PATH, scanFile.getAbsolutePath());
            msg.setData(bundle);
            sendMessage(msg);
        }
    }

    private void notifyComplete() {
        Message msg = Message.obtain();
        msg.what = MSG_NOTIFY_COMPLETE;
        sendMessage(msg);
    }

    /**
     * let the MediaScanService to scan a media file and add the detected media file to the media table
     */
    public static void scanFile(@NonNull Context context, @NonNull String path) {
        // Scans one root with no exclude paths and showHidden left false.
        Intent intent = new Intent();
        intent.setClass(context, MediaScanService.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        intent.putStringArrayListExtra(BUNDLE_KEY_SCAN_INCLUDE_PATHS, list);
        context.startService(intent);
    }

    private void scanFile(File scanFile) {
        maybeReportProgress(scanFile);

        //first check if this is already detected
        if (detectedMediaSet.contains(MediaKey.muteMediaKey(mediaKey, scanFile.getAbsolutePath(),
                scanFile.length()))) {
            return;
        }
        String path = scanFile.getAbsolutePath();
        // The extension check comes first; only FILE_VIDEO_AUDIO results are probed further to
        // choose between audio and video.
        int fileType = FileTypeChecker.fileTypeChecker(this).checkFileExt(path);
        if (fileType == FileFolderType.FILE_VIDEO_AUDIO) {
            try {
                // The path stays stored if getMediaType throws, until the next setScanFilePath
                // call.
                CrossProcessesPreferences.crossProcessesPreferences(getApplicationContext()).setScanFilePath(scanFile.getAbsolutePath());
                fileType = MediaMetadataExtractor.getMediaType(scanFile.getAbsolutePath());
                CrossProcessesPreferences.crossProcessesPreferences(getApplicationContext()).setScanFilePath("");
            } catch (Exception e) {
                e.printStackTrace();
                // When probing throws, size decides: below 10,000 bytes counts as audio, anything
                // larger as video.
                if (scanFile.length() < 10 * 1000) {
                    fileType = FileFolderType.FILE_AUDIO;
                } else {
                    fileType = FileFolderType.FILE_VIDEO;
                }
            }

        }
        if (fileType == FileFolderType.FILE_VIDEO
                || fileType == FileFolderType.FILE_AUDIO) {
            long size = scanFile.length();
            String filename = scanFile.getName();
            // Splits at the last dot and keeps the dot in ext: clip.v1.mp4 gives filename clip.v1
            // and ext .mp4, while a name with no dot keeps its full name and an empty ext.
            int dotIdx = filename.lastIndexOf(".");
            String ext;
            if (dotIdx == -1) {
                ext = "";
            } else {
                ext = filename.substring(dotIdx);
                filename = filename.substring(0, dotIdx);
            }
            // This extraction has no catch, so an exception leaves the path stored and propagates
            // out of the scan.
            CrossProcessesPreferences.crossProcessesPreferences(getApplicationContext()).setScanFilePath(scanFile.getAbsolutePath());
            MediaMetadata metadata = MediaMetadataExtractor.extract(path);
            CrossProcessesPreferences.crossProcessesPreferences(getApplicationContext()).setScanFilePath("");
            // A missing video resolution is stored as an empty string, and the media type constant
            // follows fileType.
            MediaItemData mediaItemData = MediaItemData.mediaItemDataNoId(path, filename, ext,
                    size, scanFile.lastModified(), metadata.durationInSecs, metadata.container,
                    metadata.videoCodec, metadata.videoResolution == null ? "" :
                            metadata.videoResolution.toString(), metadata.videoBitrateKbps,
                    metadata.videoFps, metadata.audioCodec, metadata.audioBitrateKbps,
                    metadata.audioSampleRate, metadata.audioChannels,
                    fileType == FileFolderType.FILE_VIDEO ? Database.MEDIA_TYPE_VIDEO : Database.MEDIA_TYPE_AUDIO,
                    0);
            // detectedMediaSet is rebuilt from this table only at the start of the next intent.
            this.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI, mediaItemData.createContentValues());
        }
    }

    /**
     * Like the single-path scanFile, but each listed path becomes a root, with no exclusions.
     */
    public static void scanFiles(@NonNull Context context, @NonNull ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.setClass(context, MediaScanService.class);
        intent.putStringArrayListExtra(BUNDLE_KEY_SCAN_INCLUDE_PATHS, paths);
        context.startService(intent);
    }

    private final class IncomingHandler extends Handler {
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
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void sendMessage(Message msg) {
        synchronized (clients) {
            // On a dead client the entry is removed and both i and n step back, so the slot is
            // revisited: with [A, B, C] and B dead at i = 1, the list becomes [A, C] and the next
            // pass sends to C at i = 1.
            for (int i = 0, n = clients.size(); i < n; ++i) {
                try {
                    clients.get(i).send(msg);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    //remove the client if something is wrong
                    clients.remove(i--);
                    --n;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients receive this binder and use it to send register and unregister messages.
        return messenger.getBinder();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or a missing or empty include list ends the call without sending
        // MSG_NOTIFY_COMPLETE.
        if (intent == null) {
            return;
        }
        ArrayList<String> files = intent.getStringArrayListExtra(BUNDLE_KEY_SCAN_INCLUDE_PATHS);
        if (files == null || files.isEmpty()) {
            return;
        }

        // Missing extras mean no exclusions and hidden children skipped.
        excludePaths = intent.getStringArrayListExtra(BUNDLE_KEY_SCAN_EXCLUDE_PATHS);
        if (excludePaths == null) {
            excludePaths = new ArrayList<>();
        }

        showHidden = intent.getBooleanExtra(BUNDLE_KEY_SHOW_HIDDEN, false);

        Cursor c = null;
        try {
            c = this.getContentResolver().query(MediaCacheContentProvider.CONTENT_URI,
                    new String[]{"path", "size"},
                    null, null, null);
            // Cleared inside the try so the set holds only the current table, even when the query
            // returns null.
            detectedMediaSet.clear();
            if (c != null && c.moveToFirst()) {
                do {
                    String path = c.getString(c.getColumnIndex("path"));
                    long size = c.getLong(c.getColumnIndex("size"));
                    detectedMediaSet.add(MediaKey.mediaKey(path, size));
                } while (c.moveToNext());
            }
        } finally {
            // Runs in finally, so the cursor is released even if reading it throws.
            StreamUtils.closeQuietly(c);
        }

        // Roots are walked in the given order, each starting at recursion level 0.
        for (String folderPath : files) {
            getMediaFromDirectoryRecur(new File(folderPath), 0);
        }

        // Sent once after all roots are walked, whether or not any media was found.
        notifyComplete();
    }
}
