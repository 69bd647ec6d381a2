/*
 * Deletes one stored conversion profile by its record id in the background and reports a result to
 * listeners, who get a start call before the work and a finish call after it.
 */
package roman10.tasks;

import android.app.Application;
import android.content.Context;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.database.ProfileContentProvider;

public class DeleteProfileAsyncTask extends Task {

    private final Context appContext;
    private final int profileRecordId;

    public DeleteProfileAsyncTask(Context appContext, int profileRecordId) {
        // Only an Application context is accepted, because the context is kept until the
        // background delete runs.
        Assertion.assertTrue(appContext instanceof Application);

        this.appContext = appContext;
        this.profileRecordId = profileRecordId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        for (TaskListener listener : listeners) {
            listener.onTaskStarted();
        }
    }

    /**
     * The selection is built by appending the integer id, as in "_id=12", with no selection
     * arguments. The number of deleted rows is ignored, so the result is 0 even if no row matched.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // delete a profile record from the database
        appContext.getContentResolver().delete(ProfileContentProvider.CONTENT_URI, "_id=" + profileRecordId, null);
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
        // Listeners are cleared after the finish call, so each is notified once.
        listeners.clear();
    }
}
