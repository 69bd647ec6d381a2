/*
 * Holds one finished conversion: the source file's properties, the output path, name and size, the
 * processing start and end times, and a status. It is shown in the media grid, written to the
 * database through createContentValues, and passed between Android components as a Parcelable. A
 * MediaKey is built from the output path and output size at construction and carried in the
 * parcel. The media type is worked out lazily from the output file the first time getMediaType
 * runs, and is then cached.
 */
package roman10.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ixlevel.utils.log.L;

import roman10.media.converterv2.database.DatabaseSerializable;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.utils.FileTypeChecker;

public final class HistoryItemData implements Parcelable, MediaGridItem, DatabaseSerializable {
    /**
     * The record id, written as "_id" and returned by getRecordId; getId returns hashCode instead.
     */
    public final int id;
    public final String inFilePath;
    public final String outFilePath;
    public final String outFileName;
    public final long inFileDuration;
    public final String inFileContainer;
    public final long inFileSize;
    public final long outFileSize;
    public final String inVideoCodec;
    public final String inVideoRes;
    public final int inVideoBitrate;
    public final float inVideoFramerate;
    public final String inAudioCodec;
    public final int inAudioBitrate;
    public final int inAudioSampleRate;
    public final int inAudioChannel;
    /**
     * procStartTime and procEndTime are stored as "stime" and "etime" exactly as given.
     */
    public final long procStartTime;
    public final long procEndTime;
    public final int procStatus;
    @NonNull
    private final MediaKey mediaKey;
    // read from the file on first use; not part of the item's identity (equals, hashCode, the grid's id)
    private @FileFolderType int fileFolderType = FileFolderType.FILE_VIDEO_AUDIO;

    private HistoryItemData(int id, @NonNull String inFilePath, @NonNull String outFilePath,
                            @NonNull String outFileName, long inFileDuration, @NonNull String inFileContainer,
                            long inFileSize, long outFileSize, @NonNull String inVideoCodec,
                            @NonNull String inVideoRes, int inVideoBitrate, float inVideoFramerate,
                            @NonNull String inAudioCodec, int inAudioBitrate, int inAudioSampleRate,
                            int inAudioChannel, long procStartTime, long procEndTime, int procStatus) {
        this.id = id;
        this.inFilePath = inFilePath;
        this.outFilePath = outFilePath;
        this.outFileName = outFileName;
        this.inFileDuration = inFileDuration;
        this.inFileContainer = inFileContainer;
        this.inFileSize = inFileSize;
        this.outFileSize = outFileSize;
        this.inVideoCodec = inVideoCodec;
        this.inVideoRes = inVideoRes;
        this.inVideoBitrate = inVideoBitrate;
        this.inVideoFramerate = inVideoFramerate;
        this.inAudioCodec = inAudioCodec;
        this.inAudioBitrate = inAudioBitrate;
        this.inAudioSampleRate = inAudioSampleRate;
        this.inAudioChannel = inAudioChannel;
        this.procStartTime = procStartTime;
        this.procEndTime = procEndTime;
        this.procStatus = procStatus;

        // Computed last, from the same two inputs (path and size) that MediaFile uses for its key.
        this.mediaKey = MediaKey.mediaKey(outFilePath, outFileSize);
    }

    /**
     * Only forwards to the private constructor, keeping the same argument order.
     */
    public static HistoryItemData historyItemData(int id, @NonNull String inFilePath,
                                                  @NonNull String outFilePath, @NonNull String outFileName,
                                                  long inFileDuration, @NonNull String inFileContainer,
                                                  long inFileSize, long outFileSize,
                                                  @NonNull String inVideoCodec, @NonNull String inVideoRes,
                                                  int inVideoBitrate, float inVideoFramerate,
                                                  @NonNull String inAudioCodec, int inAudioBitrate,
                                                  int inAudioSampleRate, int inAudioChannel,
                                                  long procStartTime, long procEndTime, int procStatus) {
        return new HistoryItemData(id, inFilePath
                , outFilePath, outFileName, inFileDuration, inFileContainer
                , inFileSize, outFileSize, inVideoCodec, inVideoRes
                , inVideoBitrate, inVideoFramerate, inAudioCodec, inAudioBitrate
                , inAudioSampleRate, inAudioChannel, procStartTime, procEndTime, procStatus);
    }

    /**
     * Writes all nineteen public fields under short column names. Neither mediaKey nor the cached
     * media type is written, so both must come from outFilePath, outFileSize or the file itself
     * when a record is rebuilt.
     */
    @Override
    public ContentValues createContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("src", inFilePath);
        contentValues.put("dest", outFilePath);
        contentValues.put("dtitle", outFileName);
        contentValues.put("ssize", inFileSize);
        contentValues.put("dsize", outFileSize);
        contentValues.put("sduration", inFileDuration);
        contentValues.put("scontainer", inFileContainer);
        contentValues.put("scodec", inVideoCodec);
        contentValues.put("sres", inVideoRes);
        contentValues.put("sbitrate", inVideoBitrate);
        contentValues.put("sfr", inVideoFramerate);
        contentValues.put("sacodec", inAudioCodec);
        // ContentValues is keyed by column name, so the order of these puts does not matter.
        contentValues.put("sasr", inAudioSampleRate);
        contentValues.put("sabr", inAudioBitrate);
        contentValues.put("sach", inAudioChannel);
        contentValues.put("stime", procStartTime);
        contentValues.put("etime", procEndTime);
        contentValues.put("status", procStatus);
        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares every public field plus mediaKey, so two records that differ in any property, even
     * only in times or status, are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HistoryItemData that = (HistoryItemData) o;

        if (id != that.id) return false;
        if (inFileDuration != that.inFileDuration) return false;
        if (inFileSize != that.inFileSize) return false;
        if (outFileSize != that.outFileSize) return false;
        if (inVideoBitrate != that.inVideoBitrate) return false;
        // Float.compare makes two NaN frame rates equal and keeps 0.0f and -0.0f apart.
        if (Float.compare(that.inVideoFramerate, inVideoFramerate) != 0) return false;
        if (inAudioBitrate != that.inAudioBitrate) return false;
        if (inAudioSampleRate != that.inAudioSampleRate) return false;
        if (inAudioChannel != that.inAudioChannel) return false;
        if (procStartTime != that.procStartTime) return false;
        if (procEndTime != that.procEndTime) return false;
        if (procStatus != that.procStatus) return false;
        // These null checks still matter despite @NonNull, because a string read back from a
        // Parcel can be null.
        if (inFilePath != null ? !inFilePath.equals(that.inFilePath) : that.inFilePath != null)
            return false;
        if (outFilePath != null ? !outFilePath.equals(that.outFilePath) : that.outFilePath != null)
            return false;
        if (outFileName != null ? !outFileName.equals(that.outFileName) : that.outFileName != null)
            return false;
        if (inFileContainer != null ? !inFileContainer.equals(that.inFileContainer) : that.inFileContainer != null)
            return false;
        if (inVideoCodec != null ? !inVideoCodec.equals(that.inVideoCodec) : that.inVideoCodec != null)
            return false;
        if (inVideoRes != null ? !inVideoRes.equals(that.inVideoRes) : that.inVideoRes != null)
            return false;
        if (inAudioCodec != null ? !inAudioCodec.equals(that.inAudioCodec) : that.inAudioCodec != null)
            return false;
        return mediaKey.equals(that.mediaKey);

    }

    @Override
    public
    @NonNull
    String getFilePath() {
        return outFilePath;
    }

    /**
     * Widens hashCode to long, so changing any compared field gives the item a different grid id,
     * and two equal records share one id.
     */
    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    public
    @NonNull
    MediaKey getMediaKey() {
        return mediaKey;
    }

    /**
     * FILE_VIDEO_AUDIO serves both as the starting value and as "not yet checked". If the checker
     * itself returns FILE_VIDEO_AUDIO, the check runs again on every call.
     */
    @Override
    public int getMediaType(Context context) {
        L.e("xxx: media scan service has not scanned the file");
        if (fileFolderType == FileFolderType.FILE_VIDEO_AUDIO) {
            // The context is used only when the check runs; a type other than FILE_VIDEO_AUDIO is
            // cached and returned from then on.
            fileFolderType = FileTypeChecker.fileTypeChecker(context).checkFileExtAndCodecs(outFilePath);
        }
        return fileFolderType;
    }

    @Override
    public int getRecordId() {
        return id;
    }

    @Override
    public
    @NonNull
    String getTitleString() {
        return outFileName;
    }

    /**
     * Combines the same fields as equals with multiplier 31. Each long is folded by XORing its
     * high half into its low half; for example, inFileSize 4294967301 (2^32 + 5) contributes 5 ^ 1
     * = 4.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (inFilePath != null ? inFilePath.hashCode() : 0);
        result = 31 * result + (outFilePath != null ? outFilePath.hashCode() : 0);
        result = 31 * result + (outFileName != null ? outFileName.hashCode() : 0);
        result = 31 * result + (int) (inFileDuration ^ (inFileDuration >>> 32));
        result = 31 * result + (inFileContainer != null ? inFileContainer.hashCode() : 0);
        result = 31 * result + (int) (inFileSize ^ (inFileSize >>> 32));
        result = 31 * result + (int) (outFileSize ^ (outFileSize >>> 32));
        result = 31 * result + (inVideoCodec != null ? inVideoCodec.hashCode() : 0);
        result = 31 * result + (inVideoRes != null ? inVideoRes.hashCode() : 0);
        result = 31 * result + inVideoBitrate;
        // -0.0f != +0.0f is false, so both zeros contribute 0 here. equals still tells them apart,
        // which is allowed because equal objects still hash alike.
        result = 31 * result + (inVideoFramerate != +0.0f ? Float.floatToIntBits(inVideoFramerate) : 0);
        result = 31 * result + (inAudioCodec != null ? inAudioCodec.hashCode() : 0);
        result = 31 * result + inAudioBitrate;
        result = 31 * result + inAudioSampleRate;
        result = 31 * result + inAudioChannel;
        result = 31 * result + (int) (procStartTime ^ (procStartTime >>> 32));
        result = 31 * result + (int) (procEndTime ^ (procEndTime >>> 32));
        result = 31 * result + procStatus;
        result = 31 * result + mediaKey.hashCode();
        return result;
    }

    /**
     * Fields are written in exactly the order the Parcel constructor reads them; a field added or
     * moved must change in both places. Unlike createContentValues, this also keeps mediaKey and
     * the cached media type, so a type already worked out survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.inFilePath);
        dest.writeString(this.outFilePath);
        dest.writeString(this.outFileName);
        dest.writeLong(this.inFileDuration);
        dest.writeString(this.inFileContainer);
        dest.writeLong(this.inFileSize);
        dest.writeLong(this.outFileSize);
        dest.writeString(this.inVideoCodec);
        dest.writeString(this.inVideoRes);
        dest.writeInt(this.inVideoBitrate);
        dest.writeFloat(this.inVideoFramerate);
        dest.writeString(this.inAudioCodec);
        dest.writeInt(this.inAudioBitrate);
        dest.writeInt(this.inAudioSampleRate);
        dest.writeInt(this.inAudioChannel);
        dest.writeLong(this.procStartTime);
        dest.writeLong(this.procEndTime);
        dest.writeInt(this.procStatus);
        // MediaKey is written as a nested Parcelable with flags 0.
        dest.writeParcelable(this.mediaKey, 0);
        dest.writeInt(this.fileFolderType);
    }

    /**
     * Restores mediaKey from the parcel instead of rebuilding it. Passing MediaKey's class loader
     * lets readParcelable find that class's creator.
     */
    protected HistoryItemData(Parcel in) {
        this.id = in.readInt();
        this.inFilePath = in.readString();
        this.outFilePath = in.readString();
        this.outFileName = in.readString();
        this.inFileDuration = in.readLong();
        this.inFileContainer = in.readString();
        this.inFileSize = in.readLong();
        this.outFileSize = in.readLong();
        this.inVideoCodec = in.readString();
        this.inVideoRes = in.readString();
        this.inVideoBitrate = in.readInt();
        this.inVideoFramerate = in.readFloat();
        this.inAudioCodec = in.readString();
        this.inAudioBitrate = in.readInt();
        this.inAudioSampleRate = in.readInt();
        this.inAudioChannel = in.readInt();
        this.procStartTime = in.readLong();
        this.procEndTime = in.readLong();
        this.procStatus = in.readInt();
        this.mediaKey = in.readParcelable(MediaKey.class.getClassLoader());
        this.fileFolderType = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<HistoryItemData> CREATOR = new Creator<HistoryItemData>() {
        @Override
        public HistoryItemData createFromParcel(Parcel source) {
            return new HistoryItemData(source);
        }

        @Override
        public HistoryItemData[] newArray(int size) {
            return new HistoryItemData[size];
        }
    };
}
