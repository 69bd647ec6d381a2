/*
 * A retained fragment that shows a non-cancelable progress dialog while a Task runs. startTask
 * registers the fragment as the task's listener and starts the task; onTaskStarted and
 * onTaskFinished set isRunning and show or dismiss the dialog. Because the instance survives
 * configuration changes, isRunning survives too: onDetach dismisses the old activity's dialog, and
 * onActivityCreated shows a new one when the task is still running.
 */
package ixlevel.commons.task;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ixlevel.commons.R;
import ixlevel.utils.assertion.Assertion;

public class TaskFragment extends Fragment implements TaskListener {

    private static final String DETERMINATE_PROGRESS = "determinate_progress";
    public static final int DIALOG_PROGRESS_MAX = 100;

    private int dialogTitleResource;
    private int dialogMessageResource;
    private ProgressDialog dialog;
    private boolean determinateProgress;
    private boolean isRunning;

    private void maybeDismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Dropping the reference lets showDialog build a fresh dialog for the next activity.
            dialog = null;
        }
    }

    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Between onDetach and the next onActivityCreated there is no activity; onActivityCreated
        // shows the dialog then, because isRunning is still true.
        if (getActivity() == null) {
            return;
        }
        String title = getActivity().getResources().getString(dialogTitleResource);
        String message = getActivity().getResources().getString(dialogMessageResource);
        dialog = new ProgressDialog(getActivity());
        // The horizontal bar shows the percentages passed to onTaskProgress; the spinner is used
        // when progress is indeterminate.
        dialog.setProgressStyle(determinateProgress ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setMax(DIALOG_PROGRESS_MAX);
        dialog.show();
    }

    /**
     * The flag goes into the arguments so that the framework can rebuild the fragment with it;
     * onCreate reads it back.
     */
    public static TaskFragment taskFragment( boolean determinateProgress ) {
        TaskFragment frag = new TaskFragment();
        Bundle args = new Bundle(1);
        args.putBoolean(DETERMINATE_PROGRESS, determinateProgress);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isRunning) {
            showDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            determinateProgress = args.getBoolean(DETERMINATE_PROGRESS, false);
        }
        // Keeps this instance and its fields across configuration changes, so the task's listener
        // reference still points to a live fragment.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        maybeDismissDialog();
        super.onDetach();
    }

    @Override
    public void onTaskFinished(int result) {
        maybeDismissDialog();
        isRunning = false;
    }

    @Override
    public void onTaskProgress(int percent) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress(percent);
        }
    }

    @Override
    public void onTaskStarted() {
        isRunning = true;
        // Expects no dialog to be left over from an earlier run.
        Assertion.assertTrue(dialog == null);
        showDialog();
    }

    public void startTask(Task task) {
        startTask(task, R.string.generic_dialog_title, R.string.generic_dialog_message);
    }

    public void startTask(Task task, int dialogTitleResource, int dialogMessageResource) {
        // The resource ids are stored before execute, since onTaskStarted builds the dialog from
        // them.
        this.dialogTitleResource = dialogTitleResource;
        this.dialogMessageResource = dialogMessageResource;
        task.addListener(this);
        task.execute();
    }

}
