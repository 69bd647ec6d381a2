/*
 * Collects the properties of one media file through chained setters, each of which stores its
 * argument and returns the same builder, then passes them all to the MediaMetadata constructor in
 * one call. No setter checks its input, so a field left unset reaches the constructor as null for
 * strings and the resolution, and as 0 for numbers.
 */
package roman10.media.converterv2.metadata;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import roman10.media.converterv2.commands.models.video.ResolutionVideo;

/**
 * Holds plain mutable fields with no locking, so one instance serves one thread building one
 * result.
 */
public class MediaMetadataBuilder {
    private String filePath;
    private int type;
    private int durationInSecs;

    private String container;

    private String videoCodec;
    private int videoBitrateKbps;
    /**
     * Null is allowed and passed through unchanged when no resolution is known.
     */
    private @Nullable ResolutionVideo videoResolution;
    private float videoFps;

    private String audioCodec;
    private int audioBitrateKbps;
    private int audioSampleRate;
    private int audioChannels;

    private String subtitleCodec;

    public MediaMetadataBuilder() {
    }

    public MediaMetadataBuilder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public MediaMetadataBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public MediaMetadataBuilder setDurationInSecs(int durationInSecs) {
        this.durationInSecs = durationInSecs;
        return this;
    }

    public MediaMetadataBuilder setContainer(@NonNull String container) {
        this.container = container;
        return this;
    }

    public MediaMetadataBuilder setVideoCodec(@NonNull String videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public MediaMetadataBuilder setVideoBitrateKbps(int videoBitrateKbps) {
        this.videoBitrateKbps = videoBitrateKbps;
        return this;
    }

    public MediaMetadataBuilder setVideoResolution(@Nullable ResolutionVideo videoResolution) {
        this.videoResolution = videoResolution;
        return this;
    }

    public MediaMetadataBuilder setVideoFps(float videoFps) {
        this.videoFps = videoFps;
        return this;
    }

    public MediaMetadataBuilder setAudioCodec(@NonNull String audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public MediaMetadataBuilder setAudioBitrateKbps(int audioBitrateKbps) {
        this.audioBitrateKbps = audioBitrateKbps;
        return this;
    }

    public MediaMetadataBuilder setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
        return this;
    }

    public MediaMetadataBuilder setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
        return this;
    }

    public MediaMetadataBuilder setSubtitleCodec(@NonNull String subtitleCodec) {
        this.subtitleCodec = subtitleCodec;
        return this;
    }

    /**
     * Each call builds a new MediaMetadata from the current field values, so the builder can be
     * changed and called again; the arguments follow the constructor's order, grouped as file,
     * container, video, audio and subtitle.
     */
    @NonNull
    public MediaMetadata createMediaMetadata() {
        return new MediaMetadata(
                filePath, type,
                durationInSecs,
                container,
                videoCodec, videoBitrateKbps, videoResolution, videoFps,
                audioCodec, audioBitrateKbps, audioSampleRate, audioChannels,
                subtitleCodec
        );
    }
}
