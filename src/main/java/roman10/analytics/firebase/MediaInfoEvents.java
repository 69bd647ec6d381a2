/*
 * Static helpers that log one Firebase event per input property, placing the value in the event
 * name itself instead of in a parameter. Each call passes a new empty Bundle.
 */
package roman10.analytics.firebase;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ixlevel.analytics2.firebase.FAnalytics;

public final class MediaInfoEvents {
    private static final String IN_FILE_PREFIX = "in_file_";
    private static final String IN_VIDEO_CODEC_PREFIX = "video_codec_";
    private static final String IN_AUDIO_CODEC_PREFIX = "audio_codec_";

    /**
     * Example: ext "mp4" gives the event "in_file_mp4", and a null ext gives "in_file_null".
     */
    public static void logInputFileExtEvent(@NonNull FAnalytics fAnalytics, @Nullable String ext) {
        fAnalytics.logEvent(IN_FILE_PREFIX + (ext == null ? "null" : ext),
                new Bundle());
    }

    /**
     * Example: "h264" gives "video_codec_h264"; null gives "video_codec_null".
     */
    public static void logVideoCodecEvent(@NonNull FAnalytics fAnalytics, @Nullable String videoCodec) {
        fAnalytics.logEvent(IN_VIDEO_CODEC_PREFIX + (videoCodec == null ? "null" : videoCodec),
                new Bundle());
    }

    /**
     * Example: "aac" gives "audio_codec_aac"; null gives "audio_codec_null".
     */
    public static void logAudioCodecEvent(@NonNull FAnalytics fAnalytics, @Nullable String audioCodec) {
        fAnalytics.logEvent(IN_AUDIO_CODEC_PREFIX + (audioCodec == null ? "null" : audioCodec),
                new Bundle());
    }
}
