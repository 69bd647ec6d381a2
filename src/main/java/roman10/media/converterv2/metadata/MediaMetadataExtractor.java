/*
 * Reads a media file's properties through a native library whose state is global: naMIInit opens a
 * file, the naMIGet methods query it, and naMIClose releases it. Because every caller shares that
 * state, each public entry point runs the open, query and close sequence while holding the class
 * lock. Null native strings become empty ones, and a missing duration or video bitrate is
 * estimated from the file size and the other bitrate before the results are packed into
 * MediaMetadata or MediaItemData.
 */
package roman10.media.converterv2.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.database.Database;
import roman10.model.FileFolderType;
import roman10.model.MediaItemData;

public final class MediaMetadataExtractor {
    static {
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("metadata");
    }

    private static native void naMIInit(String fileName);
    private static native void naMIClose();
    private static native int naMIGetMediaType();
    private static native int naMIGetDuration();
    private static native String naMIGetVideoFormatName();
    private static native String naMIGetVideoCodecName();
    private static native int[] naMIGetVideoResolution();
    private static native int naMIGetVideoBitrate();
    private static native float naMIGetVideoFRFloat();
    private static native String naMIGetAudioCodecName();

    private static native int naMIGetAudioBitrate();
    private static native int naMIGetAudioSampleRate();
    private static native int naMIGetAudioChannels();
    private static native String naMIGetSubtitleCodecName();

    private @NonNull final String filePath;
    /**
     * These are fields rather than locals so resolveDuration can read them while extractInternal
     * is still working.
     */
    private int videoBitrateKbps;
    private int audioBitrateKbps;


    private MediaMetadataExtractor(@NonNull String filePath) {
        this.filePath = filePath;
        naMIInit(filePath);
    }

    private void close() {
        naMIClose();
    }

    public static MediaMetadata extract(@NonNull String filePath){
        // Locking the class object serializes access to the single native state; the static
        // synchronized mediaItemData and getMediaType hold the same lock.
        synchronized (MediaMetadataExtractor.class){
            return new MediaMetadataExtractor(filePath).extractInternal();
        }
    }

    private MediaMetadata extractInternal() {
        MediaMetadataBuilder builder = new MediaMetadataBuilder();
        audioBitrateKbps = getAudioBitrateInKbits();
        String videoCodecName = getVideoCodecName();
        // The raw native video bitrate is stored before the duration is resolved, because
        // resolveDuration divides by it when the native duration is missing.
        videoBitrateKbps = naMIGetVideoBitrate();
        int duration = getDurationInSecs();
        // The bitrate is then recomputed, so the now-known duration and the file size can supply
        // an estimate when the native value is not positive.
        videoBitrateKbps = getVideoBitrateInKbits(
                new File(filePath).length(), duration, videoCodecName, audioBitrateKbps);

        MediaMetadata metadata = builder.setFilePath(filePath)
                .setType(getMediaTypeInternal())
                .setDurationInSecs(duration)
                .setContainer(getVideoFormatName())
                .setVideoCodec(videoCodecName)
                .setVideoBitrateKbps(videoBitrateKbps)
                .setVideoFps(getVideoFrameRateFloat())
                .setVideoResolution(getVideoResolution())
                .setAudioCodec(getAudioCodecName())
                .setAudioBitrateKbps(audioBitrateKbps)
                .setAudioSampleRate(getAudioSampleRate())
                .setAudioChannels(getAudioChannels())
                .setSubtitleCodec(getSubtitleCodecName())
                .createMediaMetadata();
        close();
        return metadata;
    }

    private int getAudioBitrateInKbits() {
        return naMIGetAudioBitrate();
    }

    private int getAudioChannels() {
        return naMIGetAudioChannels();
    }

    @NonNull
    private String getAudioCodecName() {
        String name = naMIGetAudioCodecName();
        // Turning null into an empty string satisfies the @NonNull setter and lets callers test
        // presence with TextUtils.isEmpty.
        return name == null ? "" : name;
    }

    private int getAudioSampleRate() {
        return naMIGetAudioSampleRate();
    }

    private int getDurationInSecs() {
        return resolveDuration(naMIGetDuration());
    }

    public static int getMediaType(@NonNull String filePath) {
        synchronized (MediaMetadataExtractor.class){
            MediaMetadataExtractor extractor = new MediaMetadataExtractor(filePath);
            int ret = extractor.getMediaTypeInternal();
            extractor.close();
            return ret;
        }
    }

    // Maps the native media type code to the app's media type value.
    private int getMediaTypeInternal() {
        int type = naMIGetMediaType();
        // Native codes 1 and 2 both count as video and 3 as audio; any other code falls to
        // FILE_OTHER.
        if (type == 1 || type == 2) {
            return FileFolderType.FILE_VIDEO;
        } else if (3 == type) {
            return FileFolderType.FILE_AUDIO;
        }
        return FileFolderType.FILE_OTHER;
    }

    @NonNull
    private String getSubtitleCodecName() {
        String name = naMIGetSubtitleCodecName();
        return name == null ? "" : name;
    }

    private int getVideoBitrateInKbits(long fileSize, int durationInSecs, String videoCodecName, int audioBitrateKbps) {
        int b = naMIGetVideoBitrate();
        if (b > 0) return b;
        // Without a codec name or a positive duration the bitrate cannot be estimated, so -1 is
        // returned.
        if (TextUtils.isEmpty(videoCodecName) || durationInSecs <= 0) return -1;
        if (audioBitrateKbps == -1) {
            // With audio bitrate -1 the whole file counts as video: 10,000,000 bytes over 100 s
            // gives 80,000,000 / 1000 / 100 = 800 kbps.
            return (int) (fileSize * 8 / 1000 / durationInSecs);
        }
        // Otherwise the audio share is subtracted first: with 128 kbps audio, 80,000,000 -
        // 12,800,000 = 67,200,000 bits, / 1000 / 100 = 672 kbps; the 1000L keeps the product in
        // long arithmetic.
        long videoSideKBitpersec = (fileSize * 8 - audioBitrateKbps*1000L*durationInSecs) / 1000 / durationInSecs;
        return (int) videoSideKBitpersec;
    }

    @NonNull
    private String getVideoCodecName() {
        String name = naMIGetVideoCodecName();
        return name == null ? "" : name;
    }

    @NonNull
    private String getVideoFormatName() {
        String name = naMIGetVideoFormatName();
        return name == null ? "" : name;
    }

    private float getVideoFrameRateFloat() {
        return naMIGetVideoFRFloat();
    }

    @Nullable
    private ResolutionVideo getVideoResolution() {
        int[] resolution = naMIGetVideoResolution();
        return resolution == null ? null : new ResolutionVideo(resolution[0], resolution[1]);
    }

    public static synchronized MediaItemData mediaItemData(@NonNull String filePath) {
        MediaMetadata metadata = new MediaMetadataExtractor(filePath).extractInternal();
        File file = new File(filePath);
        String fileName = file.getName();
        String extension;
        // Splits at the last dot and keeps the dot in the extension: "clip.v2.mp4" gives name
        // "clip.v2" and extension ".mp4".
        int idx = fileName.lastIndexOf(".");
        if( idx== -1) {
            extension = "";
        } else {
            extension = fileName.substring(idx);
            fileName = fileName.substring(0, idx);
        }
        int type = Database.MEDIA_TYPE_UNKNOWN;
        // The database type comes from codec presence rather than the native type code, with a
        // video codec taking priority over an audio codec.
        if (!TextUtils.isEmpty(metadata.videoCodec)) {
            type = Database.MEDIA_TYPE_VIDEO;
        } else if (!TextUtils.isEmpty(metadata.audioCodec)) {
            type = Database.MEDIA_TYPE_AUDIO;
        }

        return MediaItemData.mediaItemDataNoId(filePath, fileName,
                extension,
                file.length(),
                file.lastModified(),
                metadata.durationInSecs,
                metadata.container,
                metadata.videoCodec,
                ResolutionVideo.getVideoResolutionString(metadata.videoResolution),
                metadata.videoBitrateKbps,
                metadata.videoFps,
                metadata.audioCodec,
                metadata.audioBitrateKbps,
                metadata.audioSampleRate,
                metadata.audioChannels,
                type,
                0);
    }


    private int resolveDuration(int originalDuration) {
        if (originalDuration > 0) return originalDuration;
        // An estimate is attempted only when the native duration is not positive, and -1 is
        // returned if no positive video bitrate is known or the file is missing.
        if (videoBitrateKbps <= 0) return -1;
        File f = new File(filePath);
        if (!f.exists()) return -1;

        // Total bits are divided by the combined bitrate, counting a non-positive audio bitrate as
        // 0: 1,000,000 bytes at 600 + 200 kbps gives 8,000,000 / 1000 / 800 = 10 s.
        return (int) (f.length()*8/1000 / (videoBitrateKbps + (audioBitrateKbps > 0 ? audioBitrateKbps : 0)));

    }
}
