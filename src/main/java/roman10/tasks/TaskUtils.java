/*
 * Helpers that start each media task through a TaskFragment. Every method builds the task,
 * attaches the listener, and passes the task to fragment.startTask, so a listener is already
 * attached when the task begins and its start and finish calls reach it.
 */
package roman10.tasks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import ixlevel.commons.task.TaskFragment;
import ixlevel.commons.task.TaskListener;

import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.HistoryItemData;

public final class TaskUtils {

    /**
     * A listener is required here and is always attached, so the caller is told when the delete
     * finishes.
     */
    public static void deleteMediaData(@NonNull Context context,
                                       @NonNull TaskFragment fragment,
                                       @NonNull List<? extends MediaGridItem> items,
                                       @NonNull TaskListener listener) {
        DeleteMediaAsyncTask task = new DeleteMediaAsyncTask(context, items);
        task.addListener(listener);
        fragment.startTask(task);
    }

    /**
     * No context is needed, because detection works only from the path.
     */
    public static void detectMediaData(@NonNull TaskFragment fragment,
                                       @NonNull String mediaPath,
                                       @NonNull TaskListener listener) {
        DetectMediaAsyncTask task = new DetectMediaAsyncTask(mediaPath);
        task.addListener(listener);
        fragment.startTask(task);
    }

    /**
     * The listener may be null; in that case the move runs without anyone being notified.
     */
    public static void moveMediaData(@NonNull Context context,
                                     @NonNull TaskFragment fragment,
                                     @NonNull String destFolderPath,
                                     @NonNull List<? extends MediaGridItem> items,
                                     @Nullable TaskListener listener) {
        MoveMediaAsyncTask task = new MoveMediaAsyncTask(context, destFolderPath, items);
        if (listener != null) {
            task.addListener(listener);
        }
        fragment.startTask(task);
    }

    /**
     * The rename here updates the file, the media cache and the media store, but not conversion
     * history; renameMediaHistory covers that. The path is passed before the record, the reverse
     * of the task constructor's order.
     */
    public static void renameMediaData(@NonNull Context context,
                                       @NonNull TaskFragment fragment,
                                       @NonNull String newMediaFilePath,
                                       @NonNull MediaGridItem record,
                                       @Nullable TaskListener listener) {
        RenameMediaAsyncTask task = new RenameMediaAsyncTask(context, record, newMediaFilePath);
        if (listener != null) {
            task.addListener(listener);
        }
        fragment.startTask(task);
    }

    /**
     * Uses the history subclass, so a successful rename also rewrites history rows whose
     * destination was the old path.
     */
    public static void renameMediaHistory(@NonNull Context context,
                                       @NonNull TaskFragment fragment,
                                       @NonNull String newMediaFilePath,
                                       @NonNull HistoryItemData record,
                                       @Nullable TaskListener listener) {
        RenameMediaHistoryAsyncTask task = new RenameMediaHistoryAsyncTask(context, record, newMediaFilePath);
        if (listener != null) {
            task.addListener(listener);
        }
        fragment.startTask(task);
    }
}
