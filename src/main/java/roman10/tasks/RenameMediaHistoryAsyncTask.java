/*
 * Extends the media rename so that conversion history entries follow the file too. After the base
 * class renames the file and updates the cache, history rows whose destination was the old path
 * are pointed at the new path and name.
 */
package roman10.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import ixlevel.utils.log.L;

import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.HistoryItemData;

public final class RenameMediaHistoryAsyncTask extends RenameMediaAsyncTask {

    public RenameMediaHistoryAsyncTask(@NonNull Context context, @NonNull HistoryItemData record, @NonNull String newMediaFilePath) {
        super(context, record, newMediaFilePath);
    }

    @Override
    boolean renameFile(@NonNull Context context, @NonNull MediaGridItem record, @NonNull String newMediaFilePath) {
        // The history update runs only after a successful rename. record.getFilePath() still gives
        // the old path here, because the base rename does not change the record.
        boolean isRenamed = super.renameFile(context, record, newMediaFilePath);
        if (isRenamed) {
            updateHistoryDatabase(newMediaFilePath, record.getFilePath());
        }
        return isRenamed;
    }


    /**
     * Matches history rows on the old "dest" path, then writes the new path there and the new name
     * into "dtitle". The name keeps its extension, unlike the cache title written by the base
     * class.
     */
    private void updateHistoryDatabase(@NonNull String destPath, @NonNull String oldDestPath) {
        File destFile = new File(destPath);
        ContentValues values = new ContentValues();
        values.put("dest", destPath);
        values.put("dtitle", destFile.getName());

        ContentResolver resolver = context.getContentResolver();
        int ret = resolver.update(ConversionHistoryContentProvider.CONTENT_URI, values,
                "dest=?",
                new String[]{oldDestPath});
        L.i("xxx: history updated by path: " + ret);
    }
}
