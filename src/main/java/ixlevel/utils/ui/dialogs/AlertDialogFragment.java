/*
 * Shows a basic AlertDialog whose title, message and button labels travel in the fragment's
 * argument bundle, so the dialog can be rebuilt from them when the fragment is recreated. The
 * static helpers resolve string resources, store only non-empty texts under fixed keys and show
 * the fragment under a tag derived from the dialog id. onCreateDialog reads those same keys back.
 * Button clicks are routed to positive and negative hooks that subclasses override.
 */
package ixlevel.utils.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import ixlevel.utils.R;
import ixlevel.utils.log.L;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Builds an info dialog with a single got-it button, no negative button, and cancelable set to
     * true; a zero resource id leaves the title or message empty.
     */
    public static void displayInfo(@NonNull Context context, @StringRes int title, @StringRes int message, @NonNull FragmentManager fragmentManager) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        showDialog(
            title == 0 ? "" : context.getString(title),
            message == 0 ? "" : context.getString(message),
            context.getString(R.string.got_it),
            "",
            true,
            fragmentManager,
            "display_info_dialog",
            alertDialogFragment
        );
    }

    /**
     * A resource id of 0 means "none" and becomes an empty string, which the string overload then
     * leaves out of the bundle.
     */
    public static void showDialog(
        @NonNull Context context,
        @StringRes int title,
        @StringRes int message,
        @StringRes int positiveButton,
        @StringRes int negativeButton,
        boolean cancelable,
        @NonNull FragmentManager fragmentManager,
        @NonNull String dialogId,
        @NonNull AlertDialogFragment dialog
    ) {
        showDialog(
            title == 0 ? "" : context.getString(title),
            message == 0 ? "" : context.getString(message),
            positiveButton == 0 ? "" : context.getString(positiveButton),
            negativeButton == 0 ? "" : context.getString(negativeButton),
            cancelable,
            fragmentManager,
            dialogId,
            dialog
        );
    }

    /**
     * The passed fragment is the one shown, so a subclass instance receives the button callbacks.
     */
    public static void showDialog(
        String title,
        String message,
        String positiveButton,
        String negativeButton,
        boolean cancelable,
        @NonNull FragmentManager fragmentManager,
        @NonNull String dialogId,
        @NonNull AlertDialogFragment dialog
    ) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }

        if (!TextUtils.isEmpty(message)) {
            bundle.putString("message", message);
        }

        if (!TextUtils.isEmpty(positiveButton)) {
            bundle.putString("positive_button", positiveButton);
        }

        if (!TextUtils.isEmpty(negativeButton)) {
            bundle.putString("negative_button", negativeButton);
        }

        bundle.putBoolean("cancelable", cancelable);
		// The arguments are attached before show so the fragment has them when onCreateDialog
		// runs.
		dialog.setArguments(bundle);

		// Example: the id "display_info_dialog" yields the tag "dialog_display_info_dialog".
		String dialogTag = "dialog_" + dialogId;
		dialog.show(fragmentManager, dialogTag);
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other buttons, such as neutral, are ignored.
        if (which == Dialog.BUTTON_POSITIVE) {
            onPositiveButtonClicked();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            onNegativeButtonClicked();
        }
    }

    @NonNull
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments are expected to come from showDialog. Keys missing from the bundle come
		// back null, and an empty label means that button is not added.
		Bundle bundle = getArguments();
		String title = bundle.getString("title");
		String message = bundle.getString("message");
		String positiveButton = bundle.getString("positive_button");
		String negativeButton = bundle.getString("negative_button");
		boolean cancelable = bundle.getBoolean("cancelable");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable);

		if (!TextUtils.isEmpty(positiveButton)) {
            alertDialog.setPositiveButton(positiveButton, this);
        }

		if (!TextUtils.isEmpty(negativeButton)) {
            alertDialog.setNegativeButton(negativeButton, this);
        }

		return alertDialog.create();
	}

    /**
     * The default hooks only log at info level; subclasses override them to react to the click.
     */
    public void onNegativeButtonClicked() {
        L.i("xxx: negative button clicked");
    }

    public void onPositiveButtonClicked() {
        L.i("xxx: positive button clicked");
    }
}
