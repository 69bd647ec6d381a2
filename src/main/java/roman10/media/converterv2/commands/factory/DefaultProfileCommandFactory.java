/*
 * Builds the conversion for a profile that sets container, video and audio options, and always
 * returns a MultiTrialConversion. Every model is derived from the profile and the source metadata,
 * and the video side also receives the caller's main resolution and target video bitrate. The main
 * command is added first, followed by fallbacks that relax one setting at a time: video bitrate,
 * video coder, audio mode, and finally both bitrate and audio mode. Which fallbacks are added
 * depends on isVideoUpdate and isAudioUpdate, and mStatus is set to a success code before
 * returning.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.models.CS;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.audio.ChannelAudio;
import roman10.media.converterv2.commands.models.audio.CoderAudio;
import roman10.media.converterv2.commands.models.audio.ModeAudio;
import roman10.media.converterv2.commands.models.audio.SampleRateAudio;
import roman10.media.converterv2.commands.models.video.BitrateVideo;
import roman10.media.converterv2.commands.models.video.CoderVideo;
import roman10.media.converterv2.commands.models.video.FpsVideo;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;

public class DefaultProfileCommandFactory extends ProfileCommandFactory {
    @Override
    public Conversion produceCommand(ConversionProfile profile, MediaMetadata metadata, int outVideoBitrateKb,
                              @NonNull ResolutionVideo mainResolution,
                              @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        // Unlike the other video factories here, the container choice also receives the source
        // video codec, not just the profile index.
        Container container = ContainerVideo.create(profile.containerIdx, metadata.videoCodec);
        CoderVideo coderVideo = CoderVideo.create(metadata.videoCodec, container, profile.videoCodecIdx);
        // This is the only factory shown that passes mainResolution through; the others pass null.
        ResolutionVideo resolutionVideo = ResolutionVideo.create(metadata.videoResolution,
                profile.videoResIdx, profile.videoResWidth, profile.videoResHeight, mainResolution);
        FpsVideo fpsVideo = FpsVideo.create(metadata.videoFps, profile.videoFPSIdx, profile.videoFPSValue);
        // The caller-supplied outVideoBitrateKb reaches the conversion only through this bitrate
        // model.
        BitrateVideo bitrateVideo = BitrateVideo.create(metadata.videoBitrateKbps, profile.videoBitrateIdx, profile.videoBitrate, outVideoBitrateKb);
        CoderAudio audioCoder = CoderAudio.create(container, profile.audioCodecIdx);
        SampleRateAudio audioSampleRate = SampleRateAudio.create(audioCoder, metadata.audioSampleRate, profile.audioSampleRateIdx);
        ChannelAudio audioChannel = ChannelAudio.create(audioCoder, metadata.audioChannels, profile.audioChannelIdx);
        ModeAudio audioMode = ModeAudio.create(metadata, audioCoder, audioSampleRate, audioChannel, profile.audioModeIdx, profile.audioQualityIdx,
                profile.audioBitrateIdx);

        // The pro-feature flag is computed from all nine models; the output descriptors are taken
        // from the primary settings, not from any backup.
        MultiTrialConversion conversion = new MultiTrialConversion(
                metadata.filePath,
                useProFeatures(container, coderVideo, resolutionVideo, fpsVideo, bitrateVideo, audioCoder, audioSampleRate, audioChannel, audioMode),
                container.getFileExtWithoutDot(), coderVideo.getCodecString(), resolutionVideo.toString(),
                fpsVideo.getValue(), audioCoder.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
        Command mainCommand = createCommand(profile,
                metadata, container,
                coderVideo, resolutionVideo,
                fpsVideo, bitrateVideo,
                null, null,
                audioCoder, audioSampleRate,
                audioChannel, audioMode, parentPath);
        conversion.addCommand(mainCommand);

        // Trial counts by case: with no video or audio update there is only the main command;
        // video-only gives 3; audio-only gives 3; both give 6 (main, 2 video, 2 audio, 1
        // combined).
        Command backupCommand;
        // The first video fallback keeps everything but leaves the video bitrate unset; the second
        // keeps the requested bitrate and swaps in the alternative coder derived from the primary
        // one.
        if (isVideoUpdate(metadata, coderVideo, resolutionVideo, fpsVideo, bitrateVideo, null, null)) {
            backupCommand = createCommand(profile,
                    metadata, container,
                    coderVideo, resolutionVideo,
                    fpsVideo, BitrateVideo.createForNotSet(),
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel, audioMode, parentPath);
            conversion.addCommand(backupCommand);

            backupCommand = createCommand(profile,
                    metadata, container,
                    CoderVideo.createAlternativeCoder(coderVideo), resolutionVideo,
                    fpsVideo, bitrateVideo,
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel, audioMode, parentPath);
            conversion.addCommand(backupCommand);
        }
        // This bitrate fallback uses the profile's own audio bitrate index, where the other
        // factories use BitrateAudio.AUTO_SELECT.
        if (isAudioUpdate(metadata, audioCoder, audioSampleRate, audioChannel, audioMode)) {
            // use bitrate based quality
            backupCommand = createCommand(profile,
                    metadata, container,
                    coderVideo, resolutionVideo,
                    fpsVideo, bitrateVideo,
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel,
                    ModeAudio.createBasedOnBitrate(metadata, audioCoder, audioSampleRate, audioChannel, profile.audioBitrateIdx),
                    parentPath);
            conversion.addCommand(backupCommand);

            // neither quality nor bitrate set for audio
            backupCommand = createCommand(profile,
                    metadata, container,
                    coderVideo, resolutionVideo,
                    fpsVideo, bitrateVideo,
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel, ModeAudio.createNoQualityBitrate(), parentPath);
            conversion.addCommand(backupCommand);
        }
        // The last resort is added only when both sides change: it drops the video bitrate and the
        // audio quality or bitrate together.
        if (isVideoUpdate(metadata, coderVideo, resolutionVideo, fpsVideo, bitrateVideo, null, null) && isAudioUpdate(metadata, audioCoder, audioSampleRate, audioChannel, audioMode)) {
            backupCommand = createCommand(profile,
                    metadata, container,
                    coderVideo, resolutionVideo,
                    fpsVideo, BitrateVideo.createForNotSet(),
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel, ModeAudio.createNoQualityBitrate(), parentPath);
            conversion.addCommand(backupCommand);
        }
        // mStatus is a base-class field; in this file, only this factory records a build status.
        mStatus = CS.SUCCESS_BUILD_COMMAND;
        return conversion;
    }
}
