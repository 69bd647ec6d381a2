/*
 * Callbacks that a Task's observers receive on start, on percent progress and with the result
 * code; TaskListenerAdapter gives empty versions, so callers override only what they need.
 */
package ixlevel.commons.task;

public interface TaskListener {

    public void onTaskFinished(int result);
    public void onTaskProgress(int percent);
    public void onTaskStarted();

    class TaskListenerAdapter implements TaskListener {
        @Override public void onTaskFinished(int result) { }
        @Override public void onTaskProgress(int percent) { }
        @Override public void onTaskStarted() { }
    }
}
