// Stand-in for aFileChooser's FileUtils: the GET_CONTENT intent for picking any openable file, and
// the File behind a picked file:// or content:// Uri (content:// through its _data column), or null.
package com.ipaulpro.afilechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Document-provider Uris are only looked up through their _data column here, unlike
            // aFileChooser, which resolves external-storage, downloads and media documents by
            // their ids.
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return path == null ? null : new File(path);
    }
}
