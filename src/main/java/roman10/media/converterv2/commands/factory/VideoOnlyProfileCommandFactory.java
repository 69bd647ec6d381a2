/*
 * Builds a single conversion that carries only video settings. The container, video codec,
 * resolution, frame rate and bitrate are resolved from the profile and metadata, and every audio
 * argument to createCommand is null. The result is always a SingleConversion whose audio codec
 * string is empty and whose sample rate and channel count are zero.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.video.BitrateVideo;
import roman10.media.converterv2.commands.models.video.CoderVideo;
import roman10.media.converterv2.commands.models.video.FpsVideo;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;

public class VideoOnlyProfileCommandFactory extends ProfileCommandFactory{
    @Override
    public Conversion produceCommand(final ConversionProfile p, final MediaMetadata m, final int outVideoBitrateKb,
                                     @NonNull final ResolutionVideo mainResolution,
                                     @NonNull final String parentPath, boolean updateDuplicatePathChecker) {
        Container container = ContainerVideo.create(p.containerIdx);
        CoderVideo coderVideo = CoderVideo.create(m.videoCodec, container, p.videoCodecIdx);
        // mainResolution is ignored here and null is passed, so the resolution comes only from the
        // input and profile values.
        ResolutionVideo resolutionVideo = ResolutionVideo.create(m.videoResolution, p.videoResIdx, p.videoResWidth,
                p.videoResHeight, null);
        FpsVideo videoFps = FpsVideo.create(m.videoFps, p.videoFPSIdx, p.videoFPSValue);
        BitrateVideo bitrateVideo = BitrateVideo.create(m.videoBitrateKbps, p.videoBitrateIdx, p.videoBitrate, outVideoBitrateKb);
        Command command = createCommand(p, m, container, coderVideo, resolutionVideo, videoFps, bitrateVideo, null,
                null, null, null, null, null, parentPath);
        // This useProFeatures call takes only the five video-side models, since no audio models
        // exist on this path.
        return new SingleConversion(command, useProFeatures(container, coderVideo, resolutionVideo, videoFps,
                bitrateVideo), container.getFileExtWithoutDot(), coderVideo.getCodecString(),
                resolutionVideo.toString(), videoFps.getValue(), "", 0, 0);
    }
}
