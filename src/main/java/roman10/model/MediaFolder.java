/*
 * Describes a plain folder in the media grid, identified by its path string alone. Its type is
 * FOLDER_NORMAL, it has no MediaKey, and its title is the last path segment from File.getName.
 * equals, hashCode and getId use the raw string, so "/a/b" and "/a/b/" are different items with
 * the same title "b".
 */
package roman10.model;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

import roman10.media.converterv2.main.adapter.MediaGridItem;

public class MediaFolder implements MediaGridItem {

    @NonNull private final String path;

    public MediaFolder(@NonNull String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaFolder that = (MediaFolder) o;

        return path.equals(that.path);

    }

    @Override
    public String getFilePath() {
        return path;
    }

    @Override
    public long getId() {
        return hashCode();
    }

    /**
     * Returns null despite the key type; callers that may get a folder must check for null.
     */
    @Override
    public MediaKey getMediaKey() {
        return null;
    }

    @Override
    public int getMediaType(Context context) {
        return FileFolderType.FOLDER_NORMAL;
    }

    @Override
    public String getTitleString() {
        return new File(path).getName();
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
