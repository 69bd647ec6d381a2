/*
 * A grid folder entry with a display name and a file count, built either as a video folder, which
 * remembers the path of a first media file, or as an audio folder, which has none. getMediaType
 * picks the folder type from whether that path is null. equals and hashCode extend MediaFolder's
 * with the name, that path and the count. getMediaKey builds a key once from the first file's path
 * and its on-disk length and then reuses it.
 */
package roman10.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

import ixlevel.utils.assertion.Assertion;

public final class VirtualMediaFolder extends MediaFolder {

    /**
     * Null for folders built by audioFolder and set for those built by videoFolder.
     */
    @Nullable
    private final String firstMediaFilePath;
    private final int numberOfFiles;
    @NonNull
    private final String folderName;
    // filled on first use; not part of the folder's identity (equals, hashCode, the grid's id)
    @Nullable
    private MediaKey mediaKey;


    /**
     * Passes no first file path, so getMediaType reports FOLDER_VIRTUAL_AUDIO and getMediaKey's
     * assertTrue receives false.
     */
    public static VirtualMediaFolder audioFolder(@NonNull String path, @NonNull String name,
                                                 int numberOfMediaFiles) {
        return new VirtualMediaFolder(path, name, null, numberOfMediaFiles);
    }

    public static VirtualMediaFolder videoFolder(@NonNull String path, @NonNull String name,
                                                 @NonNull String firstMediaFilePath,
                                                 int numberOfMediaFiles) {
        return new VirtualMediaFolder(path, name, firstMediaFilePath, numberOfMediaFiles);
    }

    private VirtualMediaFolder(@NonNull String path, @NonNull String name,
                               @Nullable String firstMediaFilePath,
                               int numberOfMediaFiles) {
        super(path);
        this.folderName = name;
        this.firstMediaFilePath = firstMediaFilePath;
        this.numberOfFiles = numberOfMediaFiles;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        VirtualMediaFolder that = (VirtualMediaFolder) o;

        if (numberOfFiles != that.numberOfFiles) return false;
        if (!folderName.equals(that.folderName)) return false;
        // Null-aware: two null paths count as equal, while a null and a non-null path do not.
        if (firstMediaFilePath != null ? !firstMediaFilePath.equals(that.firstMediaFilePath) : that.firstMediaFilePath != null)
            return false;
        return true;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + folderName.hashCode();
        result = 31 * result + (firstMediaFilePath != null ? firstMediaFilePath.hashCode() : 0);
        result = 31 * result + numberOfFiles;
        return result;
    }

    @Override
    public int getMediaType(Context context) {
        // currently we have video folder and audio folder only
        return firstMediaFilePath != null ? FileFolderType.FOLDER_VIRTUAL_VIDEO : FileFolderType.FOLDER_VIRTUAL_AUDIO;
    }

    @Override
    public String getTitleString() {
        return folderName;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    /**
     * Only for video folders. The key is built once: File.length() gives 0 for a missing file, and
     * a later change in the file's size is not seen because the cached key is returned.
     */
    @Override
    public MediaKey getMediaKey() {
        Assertion.assertTrue(firstMediaFilePath != null);

        if (mediaKey == null) {
            mediaKey = MediaKey.mediaKey(firstMediaFilePath, new File(firstMediaFilePath).length());
        }

        return mediaKey;
    }
}
