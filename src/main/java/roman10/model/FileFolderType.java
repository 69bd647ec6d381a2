package roman10.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Different type of files and folders displayed in media grid.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FileFolderType {
    /**
     * direct folder list
     */
    int FOLDER_ROOT = 0;
    int FOLDER_PARENT = 1;
    int FOLDER_NORMAL = 2;
    /**
     * file grid
     */
    int FILE_VIDEO = 3;
    /**
     * HistoryItemData also uses FILE_VIDEO_AUDIO as its "not yet checked" value before it reads
     * the file.
     */
    int FILE_VIDEO_AUDIO = 4;
    int FILE_AUDIO = 5;
    int FILE_OTHER = 6;
    /**
     * video/media grid
     */
    int FOLDER_VIRTUAL_VIDEO = 7;
    int FOLDER_VIRTUAL_AUDIO = 8;


}
