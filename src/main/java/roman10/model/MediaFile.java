/*
 * Describes one media file in the grid: its path, display name, a media type fixed at
 * construction, its size, and a MediaKey built from path and size. equals and hashCode cover all
 * five fields, and getId widens hashCode, so items with the same path, name, type and size share
 * an id.
 */
package roman10.model;

import android.content.Context;
import android.support.annotation.NonNull;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.main.adapter.MediaGridItem;

public final class MediaFile implements MediaGridItem {
    @NonNull private final String path;
    @NonNull private final String fileName;
    private final int mediaType;
    private final long fileSize;
    @NonNull private final MediaKey mediaKey;

    public MediaFile(@NonNull String path, @NonNull String fileName, int mediaType, long fileSize) {
        this.path = path;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.fileSize = fileSize;
        this.mediaKey = MediaKey.mediaKey(path, fileSize);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaFile mediaFile = (MediaFile) o;

        // The cheap int and long comparisons run before the string comparisons.
        if (mediaType != mediaFile.mediaType) return false;
        if (fileSize != mediaFile.fileSize) return false;
        if (!path.equals(mediaFile.path)) return false;
        if (!fileName.equals(mediaFile.fileName)) return false;
        return mediaKey.equals(mediaFile.mediaKey);

    }

    @Override
    public
    @NonNull
    String getFilePath() {
        return path;
    }

    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    public
    @NonNull
    MediaKey getMediaKey() {
        // Passes false to Assertion.assertTrue unless the type is FILE_VIDEO or FILE_VIDEO_AUDIO,
        // so audio-only and other files are not expected to ask for a key.
        Assertion.assertTrue(mediaType == FileFolderType.FILE_VIDEO || mediaType == FileFolderType.FILE_VIDEO_AUDIO);
        return mediaKey;
    }

    @Override
    public int getMediaType(Context context) {
        // The context is ignored, because the type was set at construction; HistoryItemData, by
        // contrast, works its type out from the file.
        return mediaType;
    }

    @Override
    public
    @NonNull
    String getTitleString() {
        return fileName;
    }

    @Override
    public int hashCode() {
        int result = path.hashCode();
        result = 31 * result + fileName.hashCode();
        result = 31 * result + mediaType;
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + mediaKey.hashCode();
        return result;
    }
}
