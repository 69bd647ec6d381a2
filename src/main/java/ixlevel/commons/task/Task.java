/*
 * Base class for background jobs run as an AsyncTask that takes no input and reports integer
 * progress and an integer result code. Codes below 100 are generic, and codes from 101 describe
 * outcomes for media files. Subclasses reach their observers through the protected listener set,
 * and execute starts the job on the shared thread pool.
 */
package ixlevel.commons.task;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

public abstract class Task extends AsyncTask<Void, Integer, Integer> {

    public static final int TASK_RESULT_SUCCESS = 0;
    public static final int TASK_RESULT_FAILURE = 1;
    public static final int TASK_RESULT_CUSTOM_BASE = 100;

    public static final int TASK_RESULT_FAILURE_FILE_NOT_EXIST = TASK_RESULT_CUSTOM_BASE + 1;
    public static final int TASK_RESULT_MULTI_SEGMENTS = TASK_RESULT_CUSTOM_BASE + 2;
    public static final int TASK_RESULT_NO_AUDIO = TASK_RESULT_CUSTOM_BASE + 3;
    public static final int TASK_RESULT_NO_VIDEO = TASK_RESULT_CUSTOM_BASE + 4;
    public static final int TASK_RESULT_NO_VIDEO_AUDIO = TASK_RESULT_CUSTOM_BASE + 5;

    protected final Set<TaskListener> listeners = new HashSet<TaskListener>();

    public void addListener(TaskListener l) {
        listeners.add(l);
    }

    /**
     * Uses the thread pool rather than AsyncTask's default serial executor, so several tasks can
     * run at the same time.
     */
    protected void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeListener(TaskListener l) {
        listeners.remove(l);
    }

}
