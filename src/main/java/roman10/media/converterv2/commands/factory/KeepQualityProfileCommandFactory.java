/*
 * Builds a conversion aimed at high output quality, using a fixed excellent video quality setting
 * in place of a video bitrate. Container, coder, resolution, fps and audio models come from the
 * profile and source metadata, with no main resolution passed in. The main command carries the
 * quality model and a null bitrate. When the audio is being changed, the result is a
 * MultiTrialConversion with a second command that switches the audio to an automatically selected
 * bitrate; otherwise it is a SingleConversion. In both cases the pro-feature flag is passed as
 * true rather than computed from the models.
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
import roman10.media.converterv2.commands.models.video.CoderVideo;
import roman10.media.converterv2.commands.models.video.FpsVideo;
import roman10.media.converterv2.commands.models.video.QualityVideo;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;

public class KeepQualityProfileCommandFactory extends ProfileCommandFactory {
    @Override
    public Conversion produceCommand(ConversionProfile profile, MediaMetadata metadata, int outVideoBitrateKb,
                              @NonNull ResolutionVideo mainResolution,
                              @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        // The container comes from the profile index alone, without the source codec.
        Container conversionContainer = ContainerVideo.create(profile.containerIdx);
        // The coder is built with createNotSetMotionEstimation rather than the CoderVideo.create
        // used by the other video factories.
        CoderVideo coderVideo = CoderVideo.createNotSetMotionEstimation(metadata.videoCodec,conversionContainer,
                profile.videoCodecIdx);
        // Passing null as the last argument means no main resolution is supplied for this profile.
        ResolutionVideo resolutionVideo = ResolutionVideo.create(metadata.videoResolution,
                profile.videoResIdx, profile.videoResWidth, profile.videoResHeight, null);
        FpsVideo fpsVideo = FpsVideo.create(metadata.videoFps, profile.videoFPSIdx, profile.videoFPSValue);
        // The video quality is a constant rather than a profile value, so profile.videoBitrateIdx
        // and outVideoBitrateKb have no effect here.
        QualityVideo qualityVideo = QualityVideo.create(QualityVideo.QUALITY_EXCELLENT);
        CoderAudio audioCoder = CoderAudio.create(conversionContainer, profile.audioCodecIdx);
        SampleRateAudio audioSampleRate = SampleRateAudio.create(audioCoder, metadata.audioSampleRate, profile.audioSampleRateIdx);
        ChannelAudio audioChannel = ChannelAudio.create(audioCoder, metadata.audioChannels, profile.audioChannelIdx);
        ModeAudio audioMode = ModeAudio.create(metadata, audioCoder, audioSampleRate, audioChannel, profile.audioModeIdx, profile.audioQualityIdx,
                profile.audioBitrateIdx);
        // The bitrate slot is null and the quality slot is filled, the reverse of the Manual and
        // Default factories.
        Command mainCommand = createCommand(profile,
                metadata, conversionContainer,
                coderVideo, resolutionVideo,
                fpsVideo, null,
                qualityVideo, null,
                audioCoder, audioSampleRate,
                audioChannel, audioMode, parentPath);

        // Unlike the Manual, MinSize and AudioOnly factories, any audio change triggers the
        // fallback, whether or not the audio mode is quality based.
        if (isAudioUpdate(metadata, audioCoder, audioSampleRate, audioChannel, audioMode)) {
            MultiTrialConversion conversion = new MultiTrialConversion(
                    metadata.filePath,
                    true,
                    conversionContainer.getFileExtWithoutDot(), coderVideo.getCodecString(),
                    resolutionVideo.toString(), fpsVideo.getValue(),
                    audioCoder.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
            conversion.addCommand(mainCommand);
            // Only the audio mode changes for the backup; video coder, quality, resolution and fps
            // are reused unchanged.
            audioMode = ModeAudio.createBasedOnBitrate(metadata, audioCoder, audioSampleRate, audioChannel, BitrateAudio.AUTO_SELECT);
            Command backupCommand = createCommand(profile,
                    metadata, conversionContainer,
                    coderVideo, resolutionVideo,
                    fpsVideo, null,
                    qualityVideo, null,
                    audioCoder, audioSampleRate,
                    audioChannel, audioMode, parentPath);
            conversion.addCommand(backupCommand);
            return conversion;
        }

        // Without an audio change there is no alternative to try, so only the main command is
        // wrapped, again with the flag fixed to true.
        SingleConversion conversion = new SingleConversion(mainCommand, true, conversionContainer.getFileExtWithoutDot(), coderVideo.getCodecString(),
                resolutionVideo.toString(), fpsVideo.getValue(),
                audioCoder.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
        return conversion;
    }
}
