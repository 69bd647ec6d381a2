package roman10.media.converterv2.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import roman10.P;
import roman10.media.converterv2.R;
import roman10.media.converterv2.database.DatabaseProfile;
import roman10.media.converterv2.database.ProfileContentProvider;
import roman10.media.converterv2.options.controllers.ConvertOptionsActivity;

/**
 * Lists the conversion profiles of a conversion mode (0 video, 1 audio) and opens the convert
 * options of the files with the profile picked.
 */
public class ProfileSelectionDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "profile_selection_dialog_fragment";
    private static final String ARG_CONVERSION_MODE = "conversion_mode";
    private static final String ARG_FILE_PATHS = "file_paths";
    private static final int MODE_AUDIO = 1;

    private SimpleCursorAdapter profileAdapter;

    public static void show(int conversionMode, @NonNull FragmentManager fragmentManager,
                            @NonNull ArrayList<String> filePaths) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONVERSION_MODE, conversionMode);
        args.putStringArrayList(ARG_FILE_PATHS, filePaths);
        ProfileSelectionDialogFragment fragment = new ProfileSelectionDialogFragment();
        fragment.setArguments(args);
        fragment.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        profileAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null,
                new String[]{"name"},
                new int[]{android.R.id.text1}, 0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_selection_title)
                .setAdapter(profileAdapter, this)
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // the position in the list is the one ConvertOptionsActivity selects when its profiles load:
        // both list the same rows in the same order
        P.setSelectedProfileIndex(getActivity(), which);
        ArrayList<String> filePaths = getArguments().getStringArrayList(ARG_FILE_PATHS);
        if (getArguments().getInt(ARG_CONVERSION_MODE) == MODE_AUDIO) {
            ConvertOptionsActivity.startForAudio(getActivity(), filePaths);
        } else {
            ConvertOptionsActivity.startForVideo(getActivity(), filePaths);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // the same queries as ConvertOptionsActivity's profile loaders
        if (getArguments().getInt(ARG_CONVERSION_MODE) == MODE_AUDIO) {
            return new CursorLoader(getActivity(), ProfileContentProvider.CONTENT_URI, DatabaseProfile.DATABASE_COLUMNS,
                    "parent_id=? OR _id=?", new String[] { Integer.toString(5),
                    Integer.toString(5) }, BaseColumns._ID + " asc");
        }
        return new CursorLoader(getActivity(), ProfileContentProvider.CONTENT_URI, DatabaseProfile.DATABASE_COLUMNS, null, null, BaseColumns._ID + " asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        profileAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        profileAdapter.swapCursor(null);
    }
}
