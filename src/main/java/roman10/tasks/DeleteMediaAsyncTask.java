/*
 * Removes a batch of media files in the background, then clears every database record that points
 * to them. For each item it deletes the file, drops matching rows from the media cache and
 * conversion history providers, and asks the media store to refresh that path. Listeners get a
 * start call before the work and a finish call with the result afterwards.
 */
package roman10.tasks;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.Utils;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;

import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.adapter.MediaGridItem;

/**
 * Delete media files and related database records.
 */
public final class DeleteMediaAsyncTask extends Task {
    private final Context appContext;
    /**
     * The list is kept as given and read only in doInBackground, so it should not change while the
     * task runs.
     */
    private final List<? extends MediaGridItem> items;

    public DeleteMediaAsyncTask(Context appContext, List<? extends MediaGridItem> items) {
        // Only an Application context is accepted, and it is held for the whole background run.
        Assertion.assertTrue(appContext instanceof Application);

        this.appContext = appContext;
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
        // Delete data source
        for (MediaGridItem item : items) {
            String filePath = item.getFilePath();
            File file = new File(filePath);
            // The database and media store cleanup below runs whether or not the file was still on
            // disk, so stale records for already-missing files are also removed. The boolean from
            // delete() is not checked.
            if (file.exists()) {
                file.delete();
            }
            deleteMediaCacheDatabase(filePath);
            deleteHistoryDatabase(filePath);
            Utils.updateMediaStore(appContext, new String[]{filePath});
        }
        // The result is always 0, because no step reports failure back to the listeners.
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
        // Once every listener has been told, the list is emptied, so a listener is notified of the
        // finish only once.
        listeners.clear();
    }

    /**
     * Removes cache rows whose path column equals the file path exactly. The count is only logged.
     */
    private void deleteMediaCacheDatabase(@NonNull String path) {
        int ret = appContext.getContentResolver().delete(MediaCacheContentProvider.CONTENT_URI, "path=?",
                new String[]{path});
        L.i("xxx: media deleted by path: " + ret);
    }

    /**
     * Matches on the history "dest" column, so only history rows where this file was the
     * conversion output are removed; rows that used it as a source stay.
     */
    private void deleteHistoryDatabase(@NonNull String destPath) {
        ContentResolver resolver = appContext.getContentResolver();
        int ret = resolver.delete(ConversionHistoryContentProvider.CONTENT_URI,
                "dest=?",
                new String[]{destPath});
        L.i("xxx: history deleted by path: " + ret);
    }
}
