/*
 * Static helpers that build an AlertDialog on the given Activity, show it at once and return
 * nothing, so the caller only learns the user's choice through the listeners or callbacks it
 * passes in. Overloads taking resource ids resolve their strings first and then delegate to the
 * String overloads, so each dialog's look is set in one place. The two file-name dialogs check the
 * typed name before acting: after showing the dialog they put their own click handler on the
 * positive button, so a refused name leaves the dialog open. The class holds no state apart from
 * the Bundle argument keys, which SingleChoiceDialogFragment reads back when it builds its dialog.
 */
package ixlevel.utils.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixlevel.utils.R;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.resource.FileRenameCallback;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.ui.EnterFileNameCallback;
import ixlevel.utils.ui.PremiumAdapter;
import ixlevel.utils.ui.ToastManager;

public class DialogUtils {

    /**
     * Keys for the Bundle arguments of dialog fragments; SingleChoiceDialogFragment reads its
     * title, array resource and checked index under the title, array_res and array_choice keys.
     */
    public static final String ARG_KEY_TITLE = "title";
    public static final String ARG_KEY_MESSAGE = "message";
    public static final String ARG_KEY_POSITIVE_BUTTON = "positive_button";
    public static final String ARG_KEY_NEGATIVE_BUTTON = "negative_button";
    public static final String ARG_KEY_ARRAY_RES = "array_res";
    public static final String ARG_KEY_CANCELABLE = "cancelable";
    public static final String ARG_KEY_ARRAY_CHOICE = "array_choice";



    /**
     * Resolves both ids through the Activity's Resources, so an unknown id throws
     * Resources.NotFoundException before any dialog is built; it then delegates with no listener
     * for the cancel button.
     */
    public static void askConfirm(final Activity activity,
                                  final int titleId, final int msgId,
                                  DialogInterface.OnClickListener clickListener) {
        String title = activity.getResources().getString(titleId);
        String message = activity.getResources().getString(msgId);

        askConfirm(activity, title, message, clickListener);
    }

    public static void askConfirm(final Activity activity,
                                  final int titleId, final int msgId,
                                  DialogInterface.OnClickListener yesListener,
                                  DialogInterface.OnClickListener noListener) {
        String title = activity.getResources().getString(titleId);
        String message = activity.getResources().getString(msgId);

        askConfirm(activity, title, message, yesListener, noListener);
    }

    /**
     * Passing null as the no-listener means the cancel button only dismisses the dialog and
     * reports nothing back to the caller.
     */
    public static void askConfirm(final Activity activity,
                                  final String title, final String message,
                                  DialogInterface.OnClickListener clickListener) {
        askConfirm(activity, title, message, clickListener, null);

    }

    /**
     * Not cancelable, so back and outside taps do nothing and the user must press yes or cancel;
     * the negative button reads "cancel", not "no" as in askYesNo.
     */
    public static void askConfirm(final Activity activity,
                                  final String title, final String message,
                                  DialogInterface.OnClickListener yesListener,
                                  DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(R.string.button_yes, yesListener)
                .setNegativeButton(R.string.button_cancel, noListener);
        AlertDialog alert = builder.create();
        alert.show();

    }


    public static void askYesNo(final Activity activity,
                                final int titleId, final int msgId,
                                DialogInterface.OnClickListener yesListener,
                                DialogInterface.OnClickListener noListener) {
        String title = activity.getResources().getString(titleId);
        String message = activity.getResources().getString(msgId);

        askYesNo(activity, title, message, yesListener, noListener);
    }

    /**
     * Cancelable, unlike askConfirm: back or an outside tap closes the dialog without calling
     * either listener, so a caller cannot assume one of them always runs.
     */
    public static void askYesNo(final Activity activity,
                                final String title, final String message,
                                DialogInterface.OnClickListener yesListener,
                                DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(R.string.button_yes, yesListener)
                .setNegativeButton(R.string.button_no, noListener);
        AlertDialog alert = builder.create();
        alert.show();

    }




    /**
     * Uses an empty listener, so "got it" only dismisses the dialog; it is not cancelable, so that
     * button is the only way out.
     */
    public static void displayError(@NonNull final Activity activity,
                                    int titleId, int messageId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleId)
                .setCancelable(false)
                .setPositiveButton(
                        activity.getString(R.string.got_it),
                        listener);
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Two-button error whose labels are string ids resolved through the Activity; both listeners
     * run before the dialog closes itself.
     */
    public static void displayError(final Activity activity,
                                    int titleId, int messageId,
                                    int negativeButtonTxt,
                                    DialogInterface.OnClickListener negativeListener,
                                    int positiveButtonTxt,
                                    DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleId)
                .setCancelable(false)
                .setNegativeButton(activity.getString(negativeButtonTxt),
                        negativeListener)
                .setPositiveButton(activity.getString(positiveButtonTxt),
                        posListener);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Same alert as the two-argument form, except the caller's listener runs when "got it" is
     * pressed.
     */
    public static void displayError(final Activity activity,
                                    int titleId, int messageId,
                                    DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(titleId)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.got_it), listener);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * String form of the plain error alert; the listener is empty, so the button only dismisses.
     */
    public static void displayError(Activity activity,
                                    String title,
                                    String message) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(
                        activity.getString(R.string.got_it),
                        listener);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Info-icon notice with a null listener; "got it" just closes it, and it cannot be cancelled
     * by back.
     */
    public static void displayInfo(final Activity activity,
                                   int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(titleId)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.got_it), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void displayInfo(final Activity activity,
                                   int titleId, int messageId,
                                   DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(titleId)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.got_it), listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike the id-based displayInfo overloads, this one is cancelable, so back also closes it.
     */
    public static void displayInfo(Activity activity,
                                   String title,
                                   String message) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setCancelable(true)
                .setPositiveButton(
                        activity.getString(R.string.got_it),
                        listener);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * A messageId of 0 means "no message": it becomes "" and the String overload then adds no
     * message row. For example, (title, 0, ...) shows only the benefit rows.
     */
    public static void displayPremiumBenefits(Activity activity,
                                              int titleId,
                                              int messageId,
                                              int titles,
                                              int descriptions,
                                              DialogInterface.OnClickListener listener,
                                              String actionTxt) {
        Resources res = activity.getResources();
        String title = res.getString(titleId);
        String message = messageId == 0 ? "" : res.getString(messageId);
        displayPremiumBenefits(activity, title,  message, titles, descriptions, listener, actionTxt);
    }

    /**
     * Passes 0 and "" so the dialog has no message row and the button shows the plain upgrade
     * label without a price.
     */
    public static void displayPremiumBenefits(Activity activity,
                                              int titleId,
                                              int titles,
                                              int descriptions,
                                              DialogInterface.OnClickListener listener) {
        displayPremiumBenefits(activity, titleId, 0, titles, descriptions, listener, "");
    }

    /**
     * Builds the rows for a PremiumAdapter: an optional message row first, then one benefit row
     * for each entry of the titles array, paired by index with the descriptions array. The
     * descriptions array needs at least as many entries as titles or indexing throws
     * ArrayIndexOutOfBoundsException; extra descriptions are ignored. The capacity of 6 is only a
     * starting size.
     */
    public static void displayPremiumBenefits(final Activity activity,
                                              String title,
                                              String message,
                                              int titles,
                                              int descriptions,
                                              final DialogInterface.OnClickListener listener,
                                              final String actionTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<PremiumAdapter.PremiumItem> items = new ArrayList<>(6);
        Resources res = activity.getResources();
        String[] titleItems = res.getStringArray(titles);
        String[] descriptionItems = res.getStringArray(descriptions);


        // TextUtils.isEmpty is true for null as well as "", so either value skips the message row.
        if (!TextUtils.isEmpty(message)) {
            PremiumAdapter.PremiumItem item =
                    new PremiumAdapter.PremiumMessageItem(message);
            items.add(item);
        }

        // With a non-empty message and a three-entry titles array the list holds 4 rows: the
        // message, then benefits 0, 1 and 2.
        for (int i = 0; i < titleItems.length; i++) {
            PremiumAdapter.PremiumItem item =
                    new PremiumAdapter.PremiumBenefitItem(titleItems[i], descriptionItems[i]);
            items.add(item);
        }


        PremiumAdapter adapter = new PremiumAdapter(activity, items);
        builder.setTitle(title)
                .setAdapter(adapter, null);
        // An empty or null actionTxt gives the plain upgrade label; otherwise the text fills the
        // upgrade_with_price format, so a price string can appear on the button.
        if (TextUtils.isEmpty(actionTxt)) {
            builder.setPositiveButton(R.string.upgrade, listener);
        } else {
            builder.setPositiveButton(
                    activity.getResources().getString(R.string.upgrade_with_price, actionTxt),
                    listener);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Asks for a new file name in dirPath. The extension is shown but cannot be edited, and the
     * name is accepted only if it is non-empty and no file with that name plus the extension
     * exists yet. On success the keyboard is hidden, the dialog closes and the callback gets the
     * full path and the file name; cancel calls onNameCancalled instead.
     */
    public static void enterNameDialog(@NonNull final Activity activity,
                                       @NonNull final String dirPath,
                                       @NonNull final String extensionWithDot,
                                       @Nullable String initialName,
                                       @NonNull final EnterFileNameCallback callback) {

        // The extension must be "" or contain a dot: ".txt" passes, "txt" does not. The same text
        // is later appended as-is to the typed name.
        Assertion.assertTrue(extensionWithDot.isEmpty() || extensionWithDot.contains("."), "extension must be empty or contain dot");

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_rename, null);
        builder.setView(view);
        builder.setTitle(R.string.dialog_enter_name_title);
        final EditText editName = (EditText) view.findViewById(R.id.filename);
        // Puts the cursor after the initial text, e.g. "notes" gives selection 5, so typing
        // continues at the end.
        if (!TextUtils.isEmpty(initialName)) {
            editName.setText(initialName);
            editName.setSelection(initialName.length());
        }

        EditText editNameExt = (EditText) view.findViewById(R.id.filename_ext);
        // Disabled so the user edits only the base name; the extension still comes from
        // extensionWithDot, not from this field.
        editNameExt.setEnabled(false);
        editNameExt.setText(extensionWithDot);


        // Cancel tells the callback first and then hides the keyboard; the builder's button closes
        // the dialog by itself.
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNameCancalled();
                hideKeyboard(activity, editName);
            }
        });

        int saveTxtResId = R.string.button_save;
        // Runs through the positive button's own handler set after show(), so its early returns
        // leave the dialog open for another try.
        final DialogInterface.OnClickListener onSaveClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editName.getText().toString();
                        // An empty name shows a toast and returns, and the dialog stays up.
                        if (TextUtils.isEmpty(name)) {
                            ToastManager.getInstance().showLongToast(activity,
                                    R.string.dialog_enter_name_empty);
                            return;
                        }

                        // E.g. dirPath "/data/docs", name "report" and extension ".txt" give
                        // "/data/docs/report.txt".
                        File file = new File(dirPath, name + extensionWithDot);
                        // An existing file is refused with a toast, so this dialog never hands
                        // back the name of a file that is already there.
                        if (file.exists()) {
                            ToastManager.getInstance().showLongToast(activity,
                                    R.string.dialog_enter_name_file_exists);
                            return;
                        }

                        // An explicit dismiss is needed because the replacement button handler
                        // stops the dialog from closing by itself.
                        hideKeyboard(activity, editName);
                        dialog.dismiss();
                        // Gets the absolute path and the name with its extension, e.g.
                        // "report.txt".
                        callback.onNameEntered(file.getAbsolutePath(), file.getName());
                    }
                };

        builder.setPositiveButton(saveTxtResId, onSaveClickListener);

        final AlertDialog alertDialog = builder.create();
        // Asks for the soft keyboard to be visible when the dialog opens, so typing can start at
        // once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The dialog must be shown before getButton, which returns null until it has been shown.
        alertDialog.show();
        // the button's own handler closes the dialog; a refused name keeps it open
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the dialog and BUTTON_POSITIVE so the shared listener can dismiss the
                // same dialog itself.
                onSaveClickListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }


    /**
     * Same dialog with no initial name, so the field starts empty.
     */
    public static void enterNameDialog(@NonNull final Activity activity,
                                       @NonNull final String dirPath,
                                       @NonNull final String extensionWithDot,
                                       @NonNull final EnterFileNameCallback callback) {
        enterNameDialog(activity, dirPath, extensionWithDot,null, callback);
    }


    /**
     * Clears focus and then hides the soft keyboard through the field's window token with no
     * flags.
     */
    private static void hideKeyboard(Context context, EditText editName) {
        editName.clearFocus();
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
    }







    /**
     * Renames a file in its own directory. The name is split at the last dot, only the base part
     * can be edited and the extension is kept. The target must not exist yet; the file is then
     * moved and the callback gets the result and the new path.
     */
    public static void renameDialog(final Activity activity,
                                    final File file,
                                    final FileRenameCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_rename, null);
        builder.setView(view);
        builder.setTitle(R.string.dialog_rename_title);

        String fileName = file.getName();
        String fileNameExt;
        // The last dot decides the split: "song.backup.mp3" gives base "song.backup" and extension
        // ".mp3", "README" keeps the whole name with no extension, and ".nomedia" gives an empty
        // base and extension ".nomedia".
        int fileNameExtIndex = fileName.lastIndexOf(".");
        if (fileNameExtIndex == -1) {
            fileNameExt = "";
        } else {
            fileNameExt = fileName.substring(fileNameExtIndex);
            fileName = fileName.substring(0, fileNameExtIndex);
        }

        final EditText editName = (EditText) view.findViewById(R.id.filename);
        // Lets the name field wrap over more than one line instead of staying on a single line.
        editName.setSingleLine(false);
        editName.setText(fileName);

        EditText editNameExt = (EditText) view.findViewById(R.id.filename_ext);
        editNameExt.setText(fileNameExt);
        editNameExt.setEnabled(false);

        final DialogInterface.OnClickListener onUpdateClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden before the name is checked, so it also closes when the
                // name is refused, unlike in enterNameDialog.
                hideKeyboard(activity, editName);
                String newName = editName.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastManager.getInstance().showLongToast(activity,
                            R.string.dialog_enter_name_empty);
                    return;
                }
                // The new name is joined to the original file's parent directory, so a rename
                // never moves the file to another folder.
                String path = file.getParent() + File.separator + newName;

                // E.g. parent "/data/music", new name "track" and extension ".mp3" give
                // "/data/music/track.mp3".
                File newFile = new File(path + fileNameExt);
                // An existing target is refused with a toast and the dialog stays open, so no file
                // is overwritten.
                if (newFile.exists()) {
                    ToastManager.getInstance().showLongToast(activity,
                            R.string.dialog_rename_file_exists);
                    return;
                }

                // The dialog closes before the move, and the callback runs whether the move
                // succeeded or not, with the success flag telling which.
                dialog.dismiss();
                boolean success = FileUtils.moveFileFromOneLocationToAnother(file, newFile);
                callback.onRenameFinished(success, newFile.getAbsolutePath());
            }
        };
        builder.setPositiveButton(R.string.button_update, onUpdateClickListener);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onRenameCancalled();
                hideKeyboard(activity, editName);
            }
        });

        // As in enterNameDialog, the keyboard is asked to show, and the dialog is shown before its
        // positive button is fetched and given a new handler.
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // the button's own handler closes the dialog; a refused name keeps it open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the button press to the shared listener with this dialog so the listener's
                // dismiss closes the right one.
                onUpdateClickListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }



    /**
     * A title of -1 means no title. The items come from an array resource, and the listener gets
     * the tapped item's index.
     */
    public static void showList(Activity activity, int title,
                                  int elementsRes, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != -1) {
            builder.setTitle(activity.getString(title));
        }
        builder.setItems(elementsRes, listener);
        builder.create().show();
    }

    /**
     * Same as the resource form, but the items are passed in directly as an array.
     */
    public static void showList(Activity activity, int title,
                                  CharSequence[] elements, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != -1) {
            builder.setTitle(activity.getString(title));
        }
        builder.setItems(elements, listener);
        builder.create().show();
    }

    /**
     * checkedItem is the index shown as selected at start. A tap on a single-choice row calls the
     * listener but does not close the dialog, and there are no buttons, so the listener or back
     * must close it.
     */
    public static void showSingleChoiceList(Activity activity, int title,
                                              int elementsRes,
                                              int checkedItem,
                                              DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != -1) {
            builder.setTitle(activity.getString(title));
        }
        builder.setSingleChoiceItems(elementsRes, checkedItem, listener);
        builder.create().show();
    }




}
