/*
 * Holds one immutable set of media conversion settings and moves it between a database row, a
 * Parcel and ContentValues. A profile is either a preset (type 0) or a custom profile (type 1)
 * that records the preset it came from in parentProfileId. createCustomConversionProfile derives
 * the custom form, and the is...Profile checks look at the preset ID or the parent ID so a custom
 * copy answers like its preset. The cursor reader, the parcel reader and writer, and the
 * ContentValues builders each follow their own fixed field order, so a new field has to be added
 * to all of them.
 */
package roman10.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.database.Database;
import roman10.media.converterv2.database.DatabaseSerializable;
import roman10.utils.C;

public class ConversionProfile implements Parcelable, DatabaseSerializable {
    public static final int NOT_AVAILABLE = -2;

    /**
     * Rebuilds a profile through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<ConversionProfile> CREATOR
        = new Parcelable.Creator<ConversionProfile>() {
        public ConversionProfile createFromParcel(Parcel in) {
            return new ConversionProfile(in);
        }

        public ConversionProfile[] newArray(int size) {
            return new ConversionProfile[size];
        }
    };

    public final int profileId;
    public final String name;
    public final float targetSize;
    public final int containerIdx;

    /**
     * Built from start and end ints by the other constructors; the Parcel constructor reads it as
     * a nested Parcelable.
     */
    public final TimeRange timeRange;

    public final int rotateIdx;
    public final float rotateValue;

    public final int videoCodecIdx;
    public final int videoFPSIdx;
    public final int videoFPSValue;

    public final int videoResIdx;
    public final int videoResWidth;
    public final int videoResHeight;

    public final int videoBitrateIdx;
    public final int videoBitrate;

    public final int audioCodecIdx;
    public final int audioModeIdx;
    public final int audioQualityIdx;

    public final int audioSampleRateIdx;
    public final int audioSampleRate;

    public final int audioBitrateIdx;
    public final int audioBitrate;

    public final int audioChannelIdx;

    /**
     * Still stored, parcelled and copied into custom profiles despite the deprecation.
     */
    @Deprecated
    public final String saveToPath;

    /**
     * For a custom profile, the preset it was derived from: createCustomConversionProfile sets the
     * preset's ID, or copies the parent of a custom base, so chains of copies keep the original
     * preset.
     */
    public final int parentProfileId;
    /**
     * 0 for presets, 1 for custom profiles; rows without a type column read as 1.
     */
    public final int type;

    /**
     * Parameter order differs from the cursor and Parcel orders; stime and etime are folded into
     * timeRange.
     */
    public ConversionProfile(final int profileId, final String name, final float targetSize,
                             final int containerIdx, final int stime, final int etime,
                             final int rotateIdx, final float rotateValue,
                             final int videoCodecIdx, final int videoFPSIdx,
                             final int videoFPSValue, final int videoResIdx,
                             final int videoResWidth, final int videoResHeight,
                             final int videoBitrateIdx, final int videoBitrate,
                             final int audioCodecIdx, final int audioModeIdx,
                             final int audioQualityIdx, final int audioSampleRateIdx,
                             final int audioSmaplerate, final int audioBitrateIdx,
                             final int audioBitrate, final int audioChannelIdx,
                             final String saveToPath, final int parentProfileId, final int type) {
        this.profileId = profileId;
        this.name = name;
        this.targetSize = targetSize;
        this.containerIdx = containerIdx;
        this.timeRange = TimeRange.create(stime, etime);
        this.rotateIdx = rotateIdx;
        this.rotateValue = rotateValue;
        this.videoCodecIdx = videoCodecIdx;
        this.videoFPSIdx = videoFPSIdx;
        this.videoFPSValue = videoFPSValue;
        this.videoResIdx = videoResIdx;
        this.videoResWidth = videoResWidth;
        this.videoResHeight = videoResHeight;
        this.videoBitrateIdx = videoBitrateIdx;
        this.videoBitrate = videoBitrate;
        this.audioCodecIdx = audioCodecIdx;
        this.audioModeIdx = audioModeIdx;
        this.audioQualityIdx = audioQualityIdx;
        this.audioSampleRateIdx = audioSampleRateIdx;
        this.audioSampleRate = audioSmaplerate;
        this.audioBitrateIdx = audioBitrateIdx;
        this.audioBitrate = audioBitrate;
        this.audioChannelIdx = audioChannelIdx;
        this.saveToPath = saveToPath;
        this.parentProfileId = parentProfileId;
        this.type = type;
    }

    /**
     * Reads columns by position, so the query must return them in exactly this order: 24 fixed
     * columns ending with parent_id, then optionally type, then audio mode and quality.
     */
    ConversionProfile(final Cursor cursor) {
        int columnIndex = 0;
        this.profileId = cursor.getInt(columnIndex++);
        this.name = cursor.getString(columnIndex++);
        this.targetSize = cursor.getFloat(columnIndex++);
        this.containerIdx = cursor.getInt(columnIndex++);
        // Java evaluates arguments left to right, so the start column is read before the end
        // column.
        this.timeRange = TimeRange.create(cursor.getInt(columnIndex++), cursor.getInt(columnIndex++));
        this.videoCodecIdx = cursor.getInt(columnIndex++);
        this.videoFPSIdx = cursor.getInt(columnIndex++);
        this.videoFPSValue = cursor.getInt(columnIndex++);
        this.videoResIdx = cursor.getInt(columnIndex++);
        this.videoResWidth = cursor.getInt(columnIndex++);
        this.videoResHeight = cursor.getInt(columnIndex++);
        this.videoBitrateIdx = cursor.getInt(columnIndex++);
        this.videoBitrate = cursor.getInt(columnIndex++);
        this.audioCodecIdx = cursor.getInt(columnIndex++);
        this.audioSampleRateIdx = cursor.getInt(columnIndex++);
        this.audioSampleRate = cursor.getInt(columnIndex++);
        this.audioBitrateIdx = cursor.getInt(columnIndex++);
        this.audioBitrate = cursor.getInt(columnIndex++);
        this.audioChannelIdx = cursor.getInt(columnIndex++);
        this.saveToPath = cursor.getString(columnIndex++);
        // Rotation comes after save_to_path here, unlike in the other constructors.
        this.rotateIdx = cursor.getInt(columnIndex++);
        this.rotateValue = cursor.getFloat(columnIndex++);
        this.parentProfileId = cursor.getInt(columnIndex++);
        final int columnCount = cursor.getColumnCount();
        // The 24 fixed columns fill indexes 0 to 23, so a 25th column is the type; rows without it
        // default to custom (1).
        this.type = (columnCount >= 25) ? cursor.getInt(columnIndex++) : 1;
        // Mode and quality sit at indexes 25 and 26; a 26-column row gets its type, but both of
        // these fall back to 0.
        if (columnCount >= 27) {
            this.audioModeIdx = cursor.getInt(columnIndex++);
            this.audioQualityIdx = cursor.getInt(columnIndex++);
        } else {
            this.audioModeIdx = 0;
            this.audioQualityIdx = 0;
        }
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a mismatch shifts every
     * later value.
     */
    protected ConversionProfile(final Parcel in) {
        this.profileId = in.readInt();
        this.name = in.readString();
        this.targetSize = in.readFloat();
        this.containerIdx = in.readInt();
        this.timeRange = in.readParcelable(TimeRange.class.getClassLoader());
        this.rotateIdx = in.readInt();
        this.rotateValue = in.readFloat();
        this.videoCodecIdx = in.readInt();
        this.videoFPSIdx = in.readInt();
        this.videoFPSValue = in.readInt();
        this.videoResIdx = in.readInt();
        this.videoResWidth = in.readInt();
        this.videoResHeight = in.readInt();
        this.videoBitrateIdx = in.readInt();
        this.videoBitrate = in.readInt();
        this.audioCodecIdx = in.readInt();
        this.audioModeIdx = in.readInt();
        this.audioQualityIdx = in.readInt();
        this.audioSampleRateIdx = in.readInt();
        this.audioSampleRate = in.readInt();
        this.audioBitrateIdx = in.readInt();
        this.audioBitrate = in.readInt();
        this.audioChannelIdx = in.readInt();
        this.saveToPath = in.readString();
        this.parentProfileId = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Copies every setting from the base but takes the new ID and name and always produces type 1.
     * Example: a custom copy of preset 2 gets parent 2, and a copy of that copy also gets parent
     * 2, since a non-preset base passes on its own parentProfileId.
     */
    public static ConversionProfile createCustomConversionProfile(
        final ConversionProfile baseProfile, final int generatedProfileId, final String name) {
        return new ConversionProfile(generatedProfileId, name, baseProfile.targetSize,
            baseProfile.containerIdx,
            baseProfile.timeRange.getStart(), baseProfile.timeRange.getEnd(),
            baseProfile.rotateIdx, baseProfile.rotateValue,
            baseProfile.videoCodecIdx, baseProfile.videoFPSIdx, baseProfile.videoFPSValue,
            baseProfile.videoResIdx, baseProfile.videoResWidth, baseProfile.videoResHeight,
            baseProfile.videoBitrateIdx, baseProfile.videoBitrate,
            baseProfile.audioCodecIdx, baseProfile.audioModeIdx, baseProfile.audioQualityIdx,
            baseProfile.audioSampleRateIdx, baseProfile.audioSampleRate,
            baseProfile.audioBitrateIdx, baseProfile.audioBitrate, baseProfile.audioChannelIdx,
            baseProfile.saveToPath,
            (baseProfile.type == 0) ? baseProfile.profileId : baseProfile.parentProfileId, 1);
    }

    public static ConversionProfile createCustomConversionProfile(
        final ConversionProfile baseProfile, final String name) {
        // Uses Database.NO_ID for a profile not yet stored; createContentValuesV2 leaves out _id
        // for any ID that is not positive.
        return createCustomConversionProfile(baseProfile, Database.NO_ID, name);
    }

    @NonNull
    public static ConversionProfile createFromCursor(final Cursor cursor) {
        return new ConversionProfile(cursor);
    }

    @Override
    public ContentValues createContentValues() {
        // Adds the three columns that createContentValuesV2 leaves out and that the cursor
        // constructor reads only when present.
        final ContentValues values = createContentValuesV2();
        values.put("type", type);
        values.put("idx_audio_mode", audioModeIdx);
        values.put("idx_audio_quality", audioQualityIdx);
        return values;
    }

    public ContentValues createContentValuesV2() {
        ContentValues values = new ContentValues();
        // A non-positive ID leaves _id out of the values entirely, so an insert does not set it
        // explicitly.
        if (profileId > 0) {
            values.put("_id", profileId);
        }
        // Asserts that a name is present before the name column is written.
        Assertion.assertTrue(name != null);
        values.put("name", name);
        values.put("target_size", targetSize);
        values.put("idx_container", containerIdx);

        values.put("stime", timeRange.getStart());
        values.put("etime", timeRange.getEnd());

        values.put("idx_video_codec", videoCodecIdx);
        values.put("idx_fps", videoFPSIdx);
        values.put("value_fps", videoFPSValue);
        values.put("idx_res", videoResIdx);
        values.put("value_res_width", videoResWidth);
        values.put("value_res_height", videoResHeight);
        values.put("idx_video_bitrate", videoBitrateIdx);
        values.put("value_video_bitrate", videoBitrate);

        values.put("idx_audio_codec", audioCodecIdx);
        values.put("idx_audio_rate", audioSampleRateIdx);
        values.put("value_audio_rate", audioSampleRate);
        values.put("idx_audio_bitrate", audioBitrateIdx);
        values.put("value_audio_bitrate", audioBitrate);
        values.put("idx_audio_channel", audioChannelIdx);
        values.put("save_to_path", saveToPath);

        values.put("idx_rotate", rotateIdx);
        values.put("value_rotate", rotateValue);

        values.put("parent_id", parentProfileId);
        return values;
    }

    @Override
    public int describeContents() {
        // Returns 0, so no special objects such as file descriptors are flagged.
        return 0;
    }

    @Override
    public int getRecordId() {
        return profileId;
    }

    public boolean isAudioOnlyProfile() {
        // Example: a preset with ID 5, or a custom profile whose parent is 5, counts as
        // audio-only; the checks below follow the same pattern with other preset IDs.
        return (type == 0 && profileId == 5) || (type == 1 && parentProfileId == 5);
    }

    public boolean isMinSizeProfile() {
        return (type == 0 && profileId == 4999) || (type == 1 && parentProfileId == 4999);
    }

    public boolean isPreset() {
        return type == 0;
    }

    public boolean isReduceSizeProfile() {
        return (type == 0 && profileId == 2) || (type == 1 && parentProfileId == 2);
    }

    public boolean isVideoOnlyProfile() {
        return (type == 0 && profileId == 5000) || (type == 1 && parentProfileId == 5000);
    }

    @Override
    public String toString() {
        // Multi-line dump with one field per line; video and audio bitrate share the same labels,
        // so only their order tells them apart.
        return "profile id: " + profileId + C.LINE_SEPARATOR +
            "profile name: " + name + C.LINE_SEPARATOR +
            "target size: " + targetSize + C.LINE_SEPARATOR +
            "container index: " + containerIdx + C.LINE_SEPARATOR +
            "start time: " + timeRange.getStart() + C.LINE_SEPARATOR +
            "end time: " + timeRange.getEnd() + C.LINE_SEPARATOR +
            "rotate index: " + rotateIdx + C.LINE_SEPARATOR +
            "rotate value: " + rotateValue + C.LINE_SEPARATOR +
            "codec index: " + videoCodecIdx + C.LINE_SEPARATOR +
            "fps index: " + videoFPSIdx + C.LINE_SEPARATOR +
            "fps value: " + videoFPSValue + C.LINE_SEPARATOR +
            "res index: " + videoResIdx + C.LINE_SEPARATOR +
            "width value: " + videoResWidth + C.LINE_SEPARATOR +
            "height value: " + videoResHeight + C.LINE_SEPARATOR +
            "bitrate index: " + videoBitrateIdx + C.LINE_SEPARATOR +
            "bitrate value: " + videoBitrate + C.LINE_SEPARATOR +
            "audio codec index: " + audioCodecIdx + C.LINE_SEPARATOR +
            "audio mode index: " + audioModeIdx + C.LINE_SEPARATOR +
            "audio quality index: " + audioQualityIdx + C.LINE_SEPARATOR +
            "sample rate index: " + audioSampleRateIdx + C.LINE_SEPARATOR +
            "sample rate value: " + audioSampleRate + C.LINE_SEPARATOR +
            "bitrate index: " + audioBitrateIdx + C.LINE_SEPARATOR +
            "bitrate value: " + audioBitrate + C.LINE_SEPARATOR +
            "channels: " + audioChannelIdx + C.LINE_SEPARATOR +
            "save to: " + saveToPath + C.LINE_SEPARATOR +
            "parent profile id: " + parentProfileId + C.LINE_SEPARATOR +
            "type: " + type + C.LINE_SEPARATOR;
    }

    /**
     * Field order must match the Parcel constructor; flags are passed on to the nested timeRange.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.profileId);
        dest.writeString(this.name);
        dest.writeFloat(this.targetSize);
        dest.writeInt(this.containerIdx);
        dest.writeParcelable(this.timeRange, flags);
        dest.writeInt(this.rotateIdx);
        dest.writeFloat(this.rotateValue);
        dest.writeInt(this.videoCodecIdx);
        dest.writeInt(this.videoFPSIdx);
        dest.writeInt(this.videoFPSValue);
        dest.writeInt(this.videoResIdx);
        dest.writeInt(this.videoResWidth);
        dest.writeInt(this.videoResHeight);
        dest.writeInt(this.videoBitrateIdx);
        dest.writeInt(this.videoBitrate);
        dest.writeInt(this.audioCodecIdx);
        dest.writeInt(this.audioModeIdx);
        dest.writeInt(this.audioQualityIdx);
        dest.writeInt(this.audioSampleRateIdx);
        dest.writeInt(this.audioSampleRate);
        dest.writeInt(this.audioBitrateIdx);
        dest.writeInt(this.audioBitrate);
        dest.writeInt(this.audioChannelIdx);
        dest.writeString(this.saveToPath);
        dest.writeInt(this.parentProfileId);
        dest.writeInt(this.type);
    }
}
