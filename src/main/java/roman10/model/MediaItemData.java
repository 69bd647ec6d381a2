/*
 * Holds the properties of one media file in final fields: its path, name, extension, size and
 * creation time, plus duration, container, video and audio stream details, a media type and a scan
 * failure count. Items come from two static factories, which differ only in whether the caller
 * supplies the record id, or from a Parcel that writeToParcel filled in the same field order.
 * createContentValues turns an item into named columns for a database row. The MediaGridItem
 * methods show it in the grid through a MediaKey built from path and size, a title and a grid
 * type. equals and hashCode both cover all nineteen fields, MediaKey included.
 */
package roman10.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.database.Database;
import roman10.media.converterv2.database.DatabaseSerializable;
import roman10.media.converterv2.main.adapter.MediaGridItem;

public final class MediaItemData implements Parcelable, DatabaseSerializable, MediaGridItem {

    /**
     * Not a constructor argument: the main constructor derives it from filePath and fileSize,
     * while the Parcel constructor reads it back as a separate parcelable.
     */
    @NonNull
    private final MediaKey mediaKey;
    @NonNull
    private final String filePath;
    /**
     * Record id, either the value passed to mediaItemData or Database.NO_ID from
     * mediaItemDataNoId; getRecordId returns it, whereas getId returns the hash code.
     */
    public final int id;
    @NonNull
    public final String fileNameWithoutExt;
    @NonNull
    public final String fileExt;
    public final long fileSize;
    public final long fileCreationTime;

    public final long mediaDuration;
    @NonNull
    public final String container;
    @NonNull
    public final String videoCodec;
    @NonNull
    public final String videoResolution;
    public final int videoBitrateKbps;
    public final float videoFps;
    @NonNull
    public final String audioCodec;
    public final int audioBitrateKbps;
    public final int audioSampleRate;
    public final int audioChannels;
    /**
     * Compared in getMediaType with Database.MEDIA_TYPE_VIDEO and Database.MEDIA_TYPE_AUDIO; any
     * other value makes the grid type FILE_OTHER.
     */
    public final int mediaType;

    public final int scanFailCount;

    private MediaItemData(int id, @NonNull String filePath, @NonNull String fileNameWithoutExt,
                          @NonNull String fileExt, long fileSize, long fileCreationTime,
                          long mediaDuration, @NonNull String container, @NonNull String videoCodec,
                          @NonNull String videoResolution, int videoBitrateKbps, float videoFps,
                          @NonNull String audioCodec, int audioBitrateKbps, int audioSampleRate,
                          int audioChannels, int mediaType, int scanFailCount) {
        this.id = id;
        this.fileNameWithoutExt = Assertion.checkNotNull(fileNameWithoutExt);
        this.fileExt = Assertion.checkNotNull(fileExt);
        this.filePath = Assertion.checkNotNull(filePath);
        this.fileSize = fileSize;
        this.fileCreationTime = fileCreationTime;
        this.mediaDuration = mediaDuration;
        this.container = Assertion.checkNotNull(container);
        this.videoCodec = Assertion.checkNotNull(videoCodec);
        this.videoResolution = videoResolution;
        this.videoBitrateKbps = videoBitrateKbps;
        this.videoFps = videoFps;
        this.audioCodec = Assertion.checkNotNull(audioCodec);
        this.audioBitrateKbps = audioBitrateKbps;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.mediaType = mediaType;
        this.scanFailCount = scanFailCount;

        // Computed last, from the arguments, so an item with filePath "/a.mp4" and fileSize 10
        // carries the key ("/a.mp4", 10); MediaKey's equality then also accepts another spelling
        // of the same canonical path.
        mediaKey = MediaKey.mediaKey(filePath, fileSize);
    }

    /**
     * Takes the record id from the caller; otherwise it builds the same item as mediaItemDataNoId.
     */
    public static MediaItemData mediaItemData(int id, @NonNull String filePath,
                                               @NonNull String fileNameWithoutExt, @NonNull String fileExt,
                                               long fileSize, long fileCreationTime,
                                               long mediaDuration, @NonNull String container,
                                               @NonNull String videoCodec, @NonNull String videoResolution,
                                               int videoBitrateKbps, float videoFps,
                                               @NonNull String audioCodec, int audioBitrateKbps, int audioSampleRate,
                                               int audioChannels, int mediaType, int scanFailCount) {

        return new MediaItemData(id, Assertion.checkNotNull(filePath),
                Assertion.checkNotNull(fileNameWithoutExt), Assertion.checkNotNull(fileExt), fileSize, fileCreationTime,
                mediaDuration, Assertion.checkNotNull(container),
                Assertion.checkNotNull(videoCodec), videoResolution,
                videoBitrateKbps, videoFps, Assertion.checkNotNull(audioCodec),
                audioBitrateKbps, audioSampleRate, audioChannels, mediaType,
                scanFailCount);

    }

    /**
     * Same argument list as mediaItemData minus the id, which is set to Database.NO_ID; the
     * arguments reach the constructor without the extra checkNotNull calls made in mediaItemData.
     */
    public static MediaItemData mediaItemDataNoId(@NonNull String filePath,
                                                   @NonNull String fileNameWithoutExt, @NonNull String fileExt,
                                                   long fileSize, long fileCreationTime,
                                                   long mediaDuration, @NonNull String container,
                                                   @NonNull String videoCodec, @NonNull String videoResolution,
                                                   int videoBitrateKbps, float videoFps,
                                                   @NonNull String audioCodec, int audioBitrateKbps, int audioSampleRate,
                                                   int audioChannels, int mediaType, int scanFailCount) {
        return new MediaItemData(Database.NO_ID, filePath, fileNameWithoutExt, fileExt, fileSize, fileCreationTime,
                mediaDuration, container,
                videoCodec, videoResolution, videoBitrateKbps, videoFps,
                audioCodec, audioBitrateKbps, audioSampleRate, audioChannels, mediaType, scanFailCount);
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor, and newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<MediaItemData> CREATOR = new Creator<MediaItemData>() {
        @Override
        public MediaItemData createFromParcel(@NonNull Parcel parcel) {
            return new MediaItemData(parcel);
        }

        @Override
        public MediaItemData[] newArray(int i) {
            return new MediaItemData[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, ending with filePath and then
     * the key; reordering either method makes every later read pick up another field's bytes.
     * Unlike the main constructor, it runs no checkNotNull and does not rebuild mediaKey from path
     * and size.
     */
    protected MediaItemData(@NonNull Parcel parcel) {
        this.id = parcel.readInt();
        this.fileNameWithoutExt = parcel.readString();
        this.fileExt = parcel.readString();
        this.fileSize = parcel.readLong();
        this.fileCreationTime = parcel.readLong();
        this.mediaDuration = parcel.readLong();
        this.container = parcel.readString();
        this.videoCodec = parcel.readString();
        this.videoResolution = parcel.readString();
        this.videoBitrateKbps = parcel.readInt();
        this.videoFps = parcel.readFloat();
        this.audioCodec = parcel.readString();
        this.audioBitrateKbps = parcel.readInt();
        this.audioSampleRate = parcel.readInt();
        this.audioChannels = parcel.readInt();
        this.mediaType = parcel.readInt();
        this.scanFailCount = parcel.readInt();
        this.filePath = parcel.readString();
        // The MediaKey class loader lets the Parcel create the nested parcelable that
        // writeParcelable stored.
        this.mediaKey = parcel.readParcelable(MediaKey.class.getClassLoader());
    }

    /**
     * Must stay in step with the Parcel constructor field for field; the flags argument is not
     * used, and the key is written with flags 0.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.fileNameWithoutExt);
        parcel.writeString(this.fileExt);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.fileCreationTime);
        parcel.writeLong(this.mediaDuration);
        parcel.writeString(this.container);
        parcel.writeString(this.videoCodec);
        parcel.writeString(this.videoResolution);
        parcel.writeInt(this.videoBitrateKbps);
        parcel.writeFloat(this.videoFps);
        parcel.writeString(this.audioCodec);
        parcel.writeInt(this.audioBitrateKbps);
        parcel.writeInt(this.audioSampleRate);
        parcel.writeInt(this.audioChannels);
        parcel.writeInt(this.mediaType);
        parcel.writeInt(this.scanFailCount);
        parcel.writeString(this.filePath);
        // MediaKey writes only its path and size, so its cached canonical path is not carried
        // across.
        parcel.writeParcelable(mediaKey, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns hashCode(), not the record id, so the grid id changes whenever any field does. Two
     * items that differ only in a scanFailCount of 0 and 1 get different ids. Computing it also
     * resolves the key's canonical path through the file system.
     */
    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    @NonNull
    public MediaKey getMediaKey() {
        return mediaKey;
    }

    /**
     * Plain concatenation with no separator: "clip" and ".mp4" give "clip.mp4" only because the
     * extension holds the dot, and an extension of "mp4" would give "clipmp4".
     */
    @Override
    public String getTitleString() {
        return fileNameWithoutExt + fileExt;
    }

    /**
     * getMediaType ignores its Context, so passing null changes nothing.
     */
    public int getFileFolderType() {
        return getMediaType(null);
    }

    @Override
    public int getMediaType(Context context) {
        // maps the stored media type to a grid item type
        switch (mediaType) {
            case Database.MEDIA_TYPE_VIDEO:
                return FileFolderType.FILE_VIDEO;
            case Database.MEDIA_TYPE_AUDIO:
                return FileFolderType.FILE_AUDIO;
            default:
                return FileFolderType.FILE_OTHER;
        }
    }

    @Override
    public int getRecordId() {
        return id;
    }

    /**
     * Checks the primitive fields before the strings and compares the key last; Float.compare
     * makes NaN equal to NaN but 0.0f unequal to -0.0f.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaItemData that = (MediaItemData) o;

        if (id != that.id) return false;
        if (fileSize != that.fileSize) return false;
        if (fileCreationTime != that.fileCreationTime) return false;
        if (mediaDuration != that.mediaDuration) return false;
        if (videoBitrateKbps != that.videoBitrateKbps) return false;
        if (Float.compare(that.videoFps, videoFps) != 0) return false;
        if (audioBitrateKbps != that.audioBitrateKbps) return false;
        if (audioSampleRate != that.audioSampleRate) return false;
        if (audioChannels != that.audioChannels) return false;
        if (mediaType != that.mediaType) return false;
        if (scanFailCount != that.scanFailCount) return false;
        if (!fileNameWithoutExt.equals(that.fileNameWithoutExt)) return false;
        if (!fileExt.equals(that.fileExt)) return false;
        if (!container.equals(that.container)) return false;
        if (!videoCodec.equals(that.videoCodec)) return false;
        if (!videoResolution.equals(that.videoResolution)) return false;
        if (!audioCodec.equals(that.audioCodec)) return false;
        if (!filePath.equals(that.filePath)) return false;
        // For items from the factories, the key holds the same path and size that already matched
        // above, so MediaKey.equals returns at its raw path comparison without touching the file
        // system.
        return mediaKey.equals(that.mediaKey);

    }

    /**
     * Folds in the same nineteen fields as equals with the multiplier 31, so equal items hash
     * alike; mediaKey.hashCode resolves the canonical path on every call.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + fileNameWithoutExt.hashCode();
        result = 31 * result + fileExt.hashCode();
        // Folds the long into an int by XORing its high half into its low half: 4294967298
        // (0x100000002) gives 2 ^ 1 = 3.
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (int) (fileCreationTime ^ (fileCreationTime >>> 32));
        result = 31 * result + (int) (mediaDuration ^ (mediaDuration >>> 32));
        result = 31 * result + container.hashCode();
        result = 31 * result + videoCodec.hashCode();
        result = 31 * result + videoResolution.hashCode();
        result = 31 * result + videoBitrateKbps;
        // +0.0f and -0.0f both contribute 0, because != treats them as equal; any other value adds
        // its raw IEEE bits.
        result = 31 * result + (videoFps != +0.0f ? Float.floatToIntBits(videoFps) : 0);
        result = 31 * result + audioCodec.hashCode();
        result = 31 * result + audioBitrateKbps;
        result = 31 * result + audioSampleRate;
        result = 31 * result + audioChannels;
        result = 31 * result + mediaType;
        result = 31 * result + scanFailCount;
        result = 31 * result + filePath.hashCode();
        result = 31 * result + mediaKey.hashCode();
        return result;
    }

    /**
     * Maps fields to columns, with fileNameWithoutExt under "title", fileCreationTime under
     * "mtime" and scanFailCount under "scan_status". Neither the record id nor the key is put, and
     * the key can be rebuilt from "path" and "size".
     */
    @Override
    public ContentValues createContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("path", filePath);
        cv.put("title", fileNameWithoutExt);
        cv.put("ext", fileExt);
        cv.put("size", fileSize);
        cv.put("mtime", fileCreationTime);
        cv.put("duration", mediaDuration);
        cv.put("container", container);
        cv.put("vcodec", videoCodec);
        cv.put("res", videoResolution);
        cv.put("vkbps", videoBitrateKbps);
        cv.put("fps", videoFps);
        cv.put("acodec", audioCodec);
        cv.put("akbps", audioBitrateKbps);
        cv.put("asamplerate", audioSampleRate);
        cv.put("channels", audioChannels);
        cv.put("type", mediaType);
        cv.put("scan_status", scanFailCount);
        return cv;
    }


}
