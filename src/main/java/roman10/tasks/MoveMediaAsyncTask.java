/*
 * Moves a batch of media files into one destination folder in the background and keeps the app's
 * records in step. For each file that exists and moves successfully, it rewrites the media cache
 * path and the conversion history destination to the new absolute path, then asks the media store
 * to refresh both the old and new paths. Listeners get start and finish calls around the work.
 */
package roman10.tasks;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;

import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.utils.Utils;

/**
 * Move media files and related database records.
 */
public final class MoveMediaAsyncTask extends Task {

    @NonNull private final Context appContext;
    @NonNull private final String destFolderPath;
    @NonNull private final List<? extends MediaGridItem> items;

    public MoveMediaAsyncTask(@NonNull Context appContext, @NonNull String destFolderPath, @NonNull List<? extends MediaGridItem> items) {
        // Only an Application context is accepted, because it is used on the worker thread after
        // the caller may be gone.
        Assertion.assertTrue(appContext instanceof Application);

        this.appContext = appContext;
        this.destFolderPath = destFolderPath;
        this.items = items;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (TaskListener listener : listeners) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        for (MediaGridItem item : items) {
            File oldFile = new File(item.getFilePath());
            // Missing source files are skipped silently, and so is a failed move; neither changes
            // the result, which is always 0.
            if (oldFile.exists()) {
                // The file keeps its name under the new folder. For example, "/sd/a/clip.mp4"
                // moved to "/sd/b" becomes "/sd/b/clip.mp4".
                String newPath = destFolderPath + File.separator + oldFile.getName();
                File newFile = new File(newPath);
                if (Utils.moveFileFromOneLocationToAnother(oldFile, newFile)) {
                    // The databases store the absolute form of the new path, while the media store
                    // is given newPath exactly as built from destFolderPath.
                    String updatedPath = newFile.getAbsolutePath();
                    // The old path is read from the item again, so the database lookups match the
                    // path the records were stored under.
                    String oldRecordPath = item.getFilePath();
                    updateMediaCacheDatabase(updatedPath, oldRecordPath);
                    updateHistoryDatabase(updatedPath, oldRecordPath);
                    ixlevel.utils.Utils.updateMediaStore(appContext, new String[]{oldRecordPath, newPath});
                }
            }
        }

        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        // Update UI
        for (TaskListener listener : listeners) {
            listener.onTaskFinished(resultCode);
        }
        listeners.clear();
    }

    /**
     * Rewrites the path column of cache rows that still hold the old path. The title is left
     * unchanged because the file name is the same.
     */
    private void updateMediaCacheDatabase(@NonNull String path, @NonNull String oldPath) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        ContentResolver resolver = appContext.getContentResolver();
        int ret = resolver.update(MediaCacheContentProvider.CONTENT_URI, values, "path=?",
                new String[]{oldPath});
        L.i("xxx: media updated by path: " + ret);
    }

    /**
     * Only rows where the moved file was the conversion output ("dest") are repointed; rows that
     * used it as a source are not touched.
     */
    private void updateHistoryDatabase(@NonNull String destPath, @NonNull String oldDestPath) {
        ContentValues values = new ContentValues();
        values.put("dest", destPath);

        ContentResolver resolver = appContext.getContentResolver();
        int ret = resolver.update(ConversionHistoryContentProvider.CONTENT_URI, values,
                "dest=?",
                new String[]{oldDestPath});
        L.i("xxx: history updated by path: " + ret);
    }
}
