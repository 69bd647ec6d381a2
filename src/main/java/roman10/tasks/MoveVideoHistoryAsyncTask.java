/*
 * Moves converted output files into a destination folder and updates each history row to the new
 * location. Listeners hear of the start first, and the background step then moves each item whose
 * file still exists. The result then goes to every listener before the list is cleared. A row is
 * rewritten only after its file move succeeds, so the stored path matches where the file is.
 */
package roman10.tasks;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.util.List;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.model.HistoryItemData;
import roman10.utils.Utils;

public class MoveVideoHistoryAsyncTask extends Task {
    private final Context appContext;
    private final String destFolderPath;
    private final List<HistoryItemData> items;

    public MoveVideoHistoryAsyncTask(Context appContext, String destFolderPath, List<HistoryItemData> items) {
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
        for (HistoryItemData item : items) {
            File videoFile = new File(item.outFilePath);
            if (videoFile.exists()) {
                // The file keeps its own name, so /a/out.mp4 moved to /sd/dest becomes
                // /sd/dest/out.mp4.
                String videoDestFilePath = destFolderPath + File.separator + videoFile.getName();
                File newFile = new File(videoDestFilePath);
                if (Utils.moveFileFromOneLocationToAnother(videoFile, newFile)) {
                    ContentValues contentValues = new ContentValues();
                    // The dest column holds the output path, and it is stored in absolute form
                    // whatever form destFolderPath took.
                    contentValues.put("dest", newFile.getAbsolutePath());
                    appContext.getContentResolver().update(ConversionHistoryContentProvider.CONTENT_URI, contentValues, "_id=" + item.id, null);
                }
            }
        }
        // The result is always 0, whether or not any file moved.
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Integer result) {
        for (TaskListener listener : listeners) {
            listener.onTaskFinished(result);
        }
        // Listeners are dropped after the single finish notification.
        listeners.clear();
    }
}
