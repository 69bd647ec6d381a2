/*
 * Deletes the output files and conversion-history rows for a list of history items. The steps run
 * in order: onPreExecute tells each listener the task started, doInBackground removes each item's
 * file and then its row by id, and onPostExecute hands the result to every listener.
 */
package roman10.tasks;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.List;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.model.HistoryItemData;

public class DeleteVideoHistoryAsyncTask extends Task {
    private final Context appContext;
    private final List<HistoryItemData> items;

    public DeleteVideoHistoryAsyncTask(Context appContext, List<HistoryItemData> items) {
        // Only an Application context is accepted, so holding it for the task's lifetime does not
        // keep an Activity alive.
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
        for (HistoryItemData item : items) {
            File recordingFile = new File(item.outFilePath);
            if (recordingFile.exists()) {
                recordingFile.delete();
            }
            // The row is deleted even when the file was already gone, so stale history entries are
            // removed too.
            appContext.getContentResolver().delete(ConversionHistoryContentProvider.CONTENT_URI, "_id="+item.id, null);
        }
        // The result is always 0 and carries no count of deleted items.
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

        // After one finish notification the task drops its listener references.
        listeners.clear();
    }
}
