/*
 * Identifies a media file by its path and size. Two keys are equal when their sizes match and
 * either their path strings are equal or their canonical paths, resolved through the file system,
 * are equal. hashCode always hashes the canonical path, so keys matched either way hash alike. The
 * fields are public and muteMediaKey rewrites them in place, while only path and size travel
 * through a Parcel.
 */
package roman10.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import ixlevel.utils.assertion.Assertion;

public final class MediaKey implements Parcelable {
    @NonNull
    public String path = "";
    public long size;

    /**
     * Overwritten by each hashCode call; equals resolves paths afresh rather than reading it.
     */
    private String canonicalPath;

    /**
     * A key with an empty path and size 0.
     */
    public static MediaKey emptyMediaKey() {
        return new MediaKey("", 0);
    }

    /**
     * Resolves the canonical form of the given path, falling back to the given path on failure.
     */
    @NonNull
    private String getCanonicalPath(@NonNull String path) {
        try {
            File file = new File(path);
            return file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    public static MediaKey mediaKey(@NonNull String filePath, long size) {
        return new MediaKey(filePath, size);
    }

    /**
     * Updates the given key in place instead of allocating a new one; allocates only if it is null.
     */
    public static MediaKey muteMediaKey(@Nullable MediaKey existingMediaKey, @NonNull String path,
                                        long size) {
        // Changing the path or size of a key already stored in a hash-based collection changes its
        // hashCode while it sits there.
        MediaKey mediaKey = existingMediaKey;
        if (mediaKey == null) {
            mediaKey = new MediaKey(path, size);
        } else {
            mediaKey.path = path;
            mediaKey.size = size;
        }

        return mediaKey;
    }

    private MediaKey(@NonNull String path, long size) {
        this.path = path;
        this.size = size;
    }

    protected MediaKey(Parcel in) {
        path = in.readString();
        size = in.readLong();
    }

    public static final Creator<MediaKey> CREATOR = new Creator<MediaKey>() {
        @Override
        public MediaKey createFromParcel(Parcel in) {
            return new MediaKey(in);
        }

        @Override
        public MediaKey[] newArray(int size) {
            return new MediaKey[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaKey mediaKey = (MediaKey) o;

        if (size != mediaKey.size) return false;

        // Equal strings need no file system call.
        if (TextUtils.equals(path, mediaKey.path)) {
            return true;
        }

        // Otherwise both paths are canonicalized, so with equal sizes "/sdcard/a/../b.mp4" and
        // "/sdcard/b.mp4" compare equal; if resolution throws, the raw path is compared instead.
        String thatCanonicalPath = getCanonicalPath(mediaKey.path);
        return TextUtils.equals(getCanonicalPath(this.path), thatCanonicalPath);
    }

    @Override
    public int hashCode() {
        // Hashing the canonical path rather than the raw one keeps hashCode consistent with the
        // canonical comparison in equals.
        canonicalPath = Assertion.checkNotNull(getCanonicalPath(path));
        int result = canonicalPath.hashCode();
        result = 31 * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeLong(size);
    }
}
