package roman10.media.converterv2.main.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import roman10.model.MediaKey;

/**
 * An item shown in the media grids: a media file, a folder, a conversion or a history record.
 */
public interface MediaGridItem {
    /**
     * The path of the file or folder this item stands for.
     */
    String getFilePath();

    /**
     * @return the stable id of the item in the grid
     */
    long getId();

    /**
     * @return the key of the media whose thumbnail is shown, null for a plain folder
     */
    @Nullable
    MediaKey getMediaKey();

    /**
     * The type needs a Context, so callers must have one at hand to ask for it.
     */
    int getMediaType(Context context);

    String getTitleString();
}
