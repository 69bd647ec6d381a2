/*
 * Gathers the input and output extension and codecs of one conversion into a Bundle and sends them
 * as a single "media_codec" event through FAnalytics. The setters fill the bundle and return this
 * for chaining; log sends whatever the bundle holds at that moment. One instance keeps its bundle
 * for its whole life, so values from earlier setter calls stay until they are overwritten.
 */
package roman10.analytics.firebase;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ixlevel.analytics2.firebase.FAnalytics;
import ixlevel.utils.assertion.Assertion;

public final class MediaCodecEventImpl implements MediaCodecEvent {

    private static final String EVENT = "media_codec";
    /**
     * These six keys are public, while the event name stays private.
     */
    public static final String PARAM_INPUT_EXT = "input_ext";
    public static final String PARAM_OUTPUT_EXT = "output_ext";
    public static final String PARAM_INPUT_VIDEO_CODEC = "input_video_codec";
    public static final String PARAM_OUTPUT_VIDEO_CODEC = "output_video_codec";
    public static final String PARAM_INPUT_AUDIO_CODEC = "input_audio_codec";
    public static final String PARAM_OUTPUT_AUDIO_CODEC = "output_audio_codec";

    @NonNull
    private final FAnalytics fAnalytics;
    @NonNull
    private final Bundle bundle;

    public MediaCodecEventImpl(@NonNull FAnalytics fAnalytics) {
        this.fAnalytics = Assertion.checkNotNull(fAnalytics);
        // The capacity of 6 matches the six parameter keys the two setters can write.
        this.bundle = new Bundle(6);
    }

    @NonNull
    @Override
    public MediaCodecEvent setInputParams(@NonNull String fileExt, String videoCodec, String audioCodec) {
        // Calling a setter again overwrites the same three keys; a null codec is stored under its
        // key as a null value.
        bundle.putString(PARAM_INPUT_EXT, fileExt);
        bundle.putString(PARAM_INPUT_VIDEO_CODEC, videoCodec);
        bundle.putString(PARAM_INPUT_AUDIO_CODEC, audioCodec);
        return this;
    }

    @NonNull
    @Override
    public MediaCodecEvent setOutputParams(String fileExt, String videoCodec, String audioCodec) {
        // Unlike setInputParams, the output extension is not marked non-null, so it may be stored
        // as null.
        bundle.putString(PARAM_OUTPUT_EXT, fileExt);
        bundle.putString(PARAM_OUTPUT_VIDEO_CODEC, videoCodec);
        bundle.putString(PARAM_OUTPUT_AUDIO_CODEC, audioCodec);
        return this;
    }

    @Override
    public void log() {
        // Calling log again sends the current bundle once more, including any values changed since
        // the last call.
        fAnalytics.logEvent(EVENT,
                bundle);
    }


}
