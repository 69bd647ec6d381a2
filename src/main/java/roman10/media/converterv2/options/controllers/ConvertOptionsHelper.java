package roman10.media.converterv2.options.controllers;

import android.app.Activity;

import java.io.File;

import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.media.converterv2.R;

public class ConvertOptionsHelper {

    /**
     * @param activity the activity (caller's context)
     * @param saveToPath the destination path for the output files
     */
    public static void checkSaveToPathValid(Activity activity, String saveToPath) {
        // Creates the directory and any missing parents; shows an error dialog only when it is
        // absent and cannot be created.
        File saveToDir = new File(saveToPath);
        if (!saveToDir.exists() && !saveToDir.mkdirs()) {
            DialogUtils.displayError(activity, R.string.error,
                    R.string.cannot_create_dest_directory);
        }
    }

}
