/*
 * Checks in the background whether one file holds any playable media, by extracting its metadata
 * and looking for a video or audio stream. Listeners receive 0 when at least one stream is found
 * and 105 when neither is.
 */
package roman10.tasks;

import android.support.annotation.NonNull;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;

public final class DetectMediaAsyncTask extends Task {

    @NonNull private final String filePath;

    public DetectMediaAsyncTask(@NonNull String filePath) {
        // A null path fails here at construction rather than later on the worker thread.
        this.filePath = Assertion.checkNotNull(filePath);
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute must run on the main thread, because listeners are called from here.
        Assertion.assertMainThread();
        super.onPreExecute();
        for (TaskListener listener : listeners) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        MediaMetadata metadata = MediaMetadataExtractor.extract(filePath);
        // A file with only audio or only video still counts as media. For example, a plain audio
        // file returns 0.
        if (metadata.hasVideo() || metadata.hasAudio()) {
            return 0;
        } else {
            return 105;
        }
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
}
