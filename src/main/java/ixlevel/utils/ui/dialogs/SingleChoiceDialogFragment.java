/*
 * Shows a single-choice list in a support DialogFragment, using the title id, array resource and
 * checked index stored in its arguments under the DialogUtils keys.
 */
package ixlevel.utils.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import ixlevel.utils.R;

/**
 * Dialog fragment for managing single choice list dialogs
 */
public class SingleChoiceDialogFragment extends DialogFragment implements
                                        DialogInterface.OnClickListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Empty, so tapping a row or the button does nothing more; the button still closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is built, and a missing int key reads as 0.
        Bundle args = getArguments();
        int titleId = args.getInt(DialogUtils.ARG_KEY_TITLE);
        int array = args.getInt(DialogUtils.ARG_KEY_ARRAY_RES);
        int choice = args.getInt(DialogUtils.ARG_KEY_ARRAY_CHOICE);

        // The positive button carries the "cancel" label but goes to the same onClick as the rows.
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setCancelable(true)
                .setSingleChoiceItems(array, choice, this)
                .setPositiveButton(R.string.button_cancel, this)
                .create();
    }
}
