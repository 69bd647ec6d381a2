/*
 * Immutable record of one media file's probed properties: path, type, duration, container, and the
 * codec and stream settings of its video, audio and subtitle tracks. Every field is final and set
 * once by the package-private constructor, so only code in the metadata package can build an
 * instance, while anyone can read the public fields. Whether a video or audio stream exists is
 * judged solely from its codec string, and toString renders every field on its own line.
 */
package roman10.media.converterv2.metadata;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.utils.C;

public final class MediaMetadata {
    public final String filePath;
    public final int type;
    public final int durationInSecs;

    public final String container;

    public final String videoCodec;
    public final int videoBitrateKbps;
    /**
     * Null when no resolution was found; toString passes it through
     * ResolutionVideo.getVideoResolutionString rather than printing it directly.
     */
    public final @Nullable ResolutionVideo videoResolution;
    public final float videoFps;

    public final String audioCodec;
    public final int audioBitrateKbps;
    public final int audioSampleRate;
    public final int audioChannels;

    public final String subtitleCodec;

    MediaMetadata(String filePath, int type, int durationInSecs, String container,
                  String videoCodec, int videoBitrateKbps, @Nullable ResolutionVideo videoResolution, float videoFps,
                  String audioCodec, int audioBitrateKbps, int audioSampleRate, int audioChannels,
                  String subtitleCodec) {
        this.filePath = filePath;
        this.type = type;
        this.durationInSecs = durationInSecs;
        this.container = container;
        this.videoCodec = videoCodec;
        this.videoBitrateKbps = videoBitrateKbps;
        this.videoResolution = videoResolution;
        this.videoFps = videoFps;
        this.audioCodec = audioCodec;
        this.audioBitrateKbps = audioBitrateKbps;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.subtitleCodec = subtitleCodec;
    }

    /**
     * A null or empty video codec string counts as no video stream; the bitrate, resolution and
     * fps fields are not consulted.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoCodec);
    }

    /**
     * Same rule as hasVideo, applied to the audio codec string.
     */
    public boolean hasAudio() {
        return !TextUtils.isEmpty(audioCodec);
    }

    @Override
    public String toString() {
        // Each line, the last one included, ends with the platform line separator, and each
        // numeric field carries its unit.
        return "file: " + filePath + C.LINE_SEPARATOR +
            "type: " + type + C.LINE_SEPARATOR +
            "duration: " + durationInSecs + " s" + C.LINE_SEPARATOR +
            "container: " + container + C.LINE_SEPARATOR +
            "video codec: " + videoCodec + C.LINE_SEPARATOR +
            "video bitrate: " + videoBitrateKbps + " kbps" + C.LINE_SEPARATOR +
            "video resolution: " + ResolutionVideo.getVideoResolutionString(videoResolution) + C.LINE_SEPARATOR +
            "video fps: " + videoFps + C.LINE_SEPARATOR +
            "audio codec: " + audioCodec + C.LINE_SEPARATOR +
            "audio bitrate: " + audioBitrateKbps + " kbps" + C.LINE_SEPARATOR +
            "audio sample rate: " + audioSampleRate + " Hz" + C.LINE_SEPARATOR +
            "audio channels: " + audioChannels + C.LINE_SEPARATOR +
            "subtitle codec: " + subtitleCodec + C.LINE_SEPARATOR;
    }
}
