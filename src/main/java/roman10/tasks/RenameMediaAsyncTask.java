/*
 * Renames one media file in the background and updates the media cache row and the media store to
 * match. Listeners get a start call before the work and a finish call with 0 on success or 1 on
 * failure. renameFile is package-private and not final, so a subclass can hook extra record
 * updates onto a successful rename.
 */
package roman10.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.Utils;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.resource.FileUtils;

import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.adapter.MediaGridItem;

public class RenameMediaAsyncTask extends Task {
    /**
     * This is protected so a subclass can reach the content resolver. Unlike the other tasks, any
     * non-null context is accepted here.
     */
    @NonNull protected final Context context;
    @NonNull private final MediaGridItem record;
    @NonNull private final String newMediaFilePath;


    public RenameMediaAsyncTask(@NonNull Context context, @NonNull MediaGridItem record, @NonNull String newMediaFilePath) {
        this.context = Assertion.checkNotNull(context);
        this.record = Assertion.checkNotNull(record);
        this.newMediaFilePath = Assertion.checkNotNull(newMediaFilePath);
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
        // The result is 0 only if the file existed and File.renameTo succeeded, and 1 otherwise.
        return renameFile(context, record, newMediaFilePath) ? 0 : 1;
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
     * The parameters shadow the fields of the same names. The record itself is never changed, so
     * record.getFilePath() still returns the old path after this returns.
     */
    boolean renameFile(@NonNull Context context, @NonNull MediaGridItem record, @NonNull String newMediaFilePath) {
        boolean isRenamed = false;
        String oldMediaFilePath = record.getFilePath();
        File oldMediaFile = new File(oldMediaFilePath);
        if (oldMediaFile.exists()) {
            File newMediaFile = new File(newMediaFilePath);
            // Records are updated only after the file system rename succeeds, so a failed rename
            // leaves every record pointing at the file that still exists.
            if (oldMediaFile.renameTo(newMediaFile)) {
                // file system updated, update databases
                updateMediaCacheDatabase(newMediaFile.getName(), newMediaFilePath, oldMediaFilePath);
                Utils.updateMediaStore(context, new String[]{oldMediaFilePath, newMediaFilePath});
                isRenamed = true;
            }
        }
        return isRenamed;
    }

    private void updateMediaCacheDatabase(@NonNull String title, @NonNull String path, @NonNull String oldPath) {
        // The capacity of 2 matches the two columns written below.
        ContentValues values = new ContentValues(2);
        values.put("path", path);
        // The cache title is derived from the new file name with FileUtils.getFileNameWithoutExt,
        // so it follows the rename.
        values.put("title", FileUtils.getFileNameWithoutExt(title));
        ContentResolver resolver = context.getContentResolver();
        int ret = resolver.update(MediaCacheContentProvider.CONTENT_URI, values, "path=?",
                new String[]{oldPath});
        L.i("xxx: media updated by path: " + ret);
    }
}
