/*
 * Builds the conversion for a rotate profile. Each output setting is resolved from the profile
 * indices and the input metadata: container, video codec, resolution, frame rate, bitrate,
 * rotation, and audio codec, sample rate, channels and mode. These settings become one command
 * through createCommand. When the audio is re-encoded in a quality-based mode, the result is a
 * MultiTrialConversion: the quality command runs first, and a copy with a bitrate-based audio mode
 * serves as the fallback. Otherwise the single command is wrapped in a SingleConversion with the
 * same pro-feature flag and descriptive fields.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.audio.BitrateAudio;
import roman10.media.converterv2.commands.models.audio.ChannelAudio;
import roman10.media.converterv2.commands.models.audio.CoderAudio;
import roman10.media.converterv2.commands.models.audio.ModeAudio;
import roman10.media.converterv2.commands.models.audio.SampleRateAudio;
import roman10.media.converterv2.commands.models.video.BitrateVideo;
import roman10.media.converterv2.commands.models.video.CoderVideo;
import roman10.media.converterv2.commands.models.video.FpsVideo;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.commands.models.video.RotateVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;

public class RotateProfileCommandFactory extends ProfileCommandFactory{
    @Override
    public Conversion produceCommand(final ConversionProfile p, final MediaMetadata m, final int outVideoBitrateKb,
                                     @NonNull final ResolutionVideo mainResolution,
                                     @NonNull final String parentPath, boolean updateDuplicatePathChecker) {
        // The container is resolved first because both the video and audio coders are created
        // against it.
        Container container = ContainerVideo.create(p.containerIdx);
        CoderVideo coderVideo = CoderVideo.create(m.videoCodec, container, p.videoCodecIdx);
        // Unlike the video-only factory, the caller's mainResolution is passed here, so the
        // resolution can be derived from it rather than only from the input.
        ResolutionVideo resolutionVideo = ResolutionVideo.create(m.videoResolution, p.videoResIdx, p.videoResWidth,
                p.videoResHeight, mainResolution);
        FpsVideo videoFps = FpsVideo.create(m.videoFps, p.videoFPSIdx, p.videoFPSValue);
        BitrateVideo bitrateVideo = BitrateVideo.create(m.videoBitrateKbps, p.videoBitrateIdx, p.videoBitrate, outVideoBitrateKb);
        // Rotation comes only from the profile's rotateIdx and rotateValue; nothing from the input
        // metadata is consulted.
        RotateVideo rotateVideo = RotateVideo.create(p.rotateIdx, p.rotateValue);
        CoderAudio coderAudio = CoderAudio.create(container,p.audioCodecIdx);
        SampleRateAudio sampleRateAudio = SampleRateAudio.create(coderAudio, m.audioSampleRate, p.audioSampleRateIdx);
        ChannelAudio channelAudio = ChannelAudio.create(coderAudio, m.audioChannels, p.audioChannelIdx);
        // The audio mode is built last because it depends on the already chosen coder, sample rate
        // and channel count, plus the profile's mode, quality and bitrate indices.
        ModeAudio modeAudio = ModeAudio.create(m, coderAudio, sampleRateAudio, channelAudio, p.audioModeIdx,
                p.audioQualityIdx, p.audioBitrateIdx);
        // The argument after bitrateVideo is null, and rotateVideo goes in the slot after it;
        // every audio model is passed as built.
        Command command = createCommand(p, m, container, coderVideo, resolutionVideo, videoFps, bitrateVideo, null,
                rotateVideo, coderAudio, sampleRateAudio, channelAudio, modeAudio, parentPath);
        MultiTrialConversion multiTrialCommand = null;
        // Both conditions must hold, and isQualityBased is only reached when isAudioUpdate is
        // true; a bitrate-based or unchanged audio track falls through to the single-command path.
        if (isAudioUpdate(m, coderAudio, sampleRateAudio, channelAudio, modeAudio) && modeAudio.isQualityBased()) {
            //first try the specified quality, then fall back to a bitrate based audio mode
            //we only do it for quality based conversion
            multiTrialCommand = new MultiTrialConversion(m.filePath,
                    useProFeatures(container, coderVideo, resolutionVideo, videoFps, bitrateVideo, rotateVideo, coderAudio
                            , sampleRateAudio, channelAudio, modeAudio), container.getFileExtWithoutDot(),
                    coderVideo.getCodecString(), resolutionVideo.toString(),
                    videoFps.getValue(), coderAudio.getCodecString(), sampleRateAudio.getValue(),
                    channelAudio.getCount());
            // The add order sets the trial order, so the quality-based command must be added
            // before the fallback.
            multiTrialCommand.addCommand(command);
            //quality based conversion and rotate, let's make the second command bitrate based
            ModeAudio bitrateAudioMode = ModeAudio.createBasedOnBitrate(m, coderAudio, sampleRateAudio, channelAudio, BitrateAudio.AUTO_SELECT);
            // The fallback reuses every video setting and the same audio codec, sample rate and
            // channels; only the audio mode differs, chosen by BitrateAudio.AUTO_SELECT.
            multiTrialCommand.addCommand(createCommand(p, m, container, coderVideo, resolutionVideo, videoFps, bitrateVideo, null,
                    rotateVideo, coderAudio, sampleRateAudio, channelAudio, bitrateAudioMode, parentPath));
        }

        // multiTrialCommand stays null unless the branch above ran, so its nullness alone selects
        // the wrapper type.
        if (multiTrialCommand != null) {
            return multiTrialCommand;
        } else {
            return new SingleConversion(command, useProFeatures(container, coderVideo, resolutionVideo, videoFps,
                    bitrateVideo, rotateVideo, coderAudio, sampleRateAudio, channelAudio, modeAudio),
                    container.getFileExtWithoutDot(), coderVideo.getCodecString(),
                    resolutionVideo.toString(), videoFps.getValue(), coderAudio.getCodecString(),
                    sampleRateAudio.getValue(), channelAudio.getCount());
        }
    }
}
