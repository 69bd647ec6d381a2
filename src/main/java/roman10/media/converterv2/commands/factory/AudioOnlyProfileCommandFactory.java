/*
 * Builds an audio-only conversion for a media file, or returns null when the source reports no
 * audio codec. An audio container, coder, sample rate, channel layout and audio mode are derived
 * from the profile indices and the source metadata, each later model taking the coder (and the
 * mode taking rate and channels) built before it. These models feed the inherited createCommand
 * with every video slot left null. If the audio changes and the mode is quality based, the result
 * is a MultiTrialConversion holding the main command and then a bitrate-based backup; otherwise it
 * is a SingleConversion wrapping the main command alone.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerAudio;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.commands.models.audio.BitrateAudio;
import roman10.media.converterv2.commands.models.audio.ChannelAudio;
import roman10.media.converterv2.commands.models.audio.CoderAudio;
import roman10.media.converterv2.commands.models.audio.ModeAudio;
import roman10.media.converterv2.commands.models.audio.SampleRateAudio;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;

public class AudioOnlyProfileCommandFactory extends ProfileCommandFactory {
    @Override
    public Conversion produceCommand(ConversionProfile profile, MediaMetadata metadata, int outVideoBitrateKb,
                              @NonNull ResolutionVideo mainResolution,
                              @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        // A source whose audio codec string is empty has no audio track to convert, so the caller
        // gets null instead of a conversion and must handle that case.
        if (metadata.audioCodec.length() == 0)
            return null;
        // The container comes only from the profile index; the coder is then chosen against it, so
        // later models depend on this order of construction.
        Container conversionAudioContainer = ContainerAudio.create(profile.containerIdx);
        CoderAudio audioCoder = CoderAudio.create(conversionAudioContainer, profile.audioCodecIdx);
        SampleRateAudio audioSampleRate = SampleRateAudio.create(audioCoder, metadata.audioSampleRate, profile.audioSampleRateIdx);
        ChannelAudio audioChannel = ChannelAudio.create(audioCoder, metadata.audioChannels, profile.audioChannelIdx);
        ModeAudio audioMode = ModeAudio.create(metadata, audioCoder, audioSampleRate, audioChannel, profile.audioModeIdx, profile.audioQualityIdx,
                profile.audioBitrateIdx);
        // All six video-related arguments are null because the output carries audio only.
        Command mainCommand = createCommand(profile,
                metadata, conversionAudioContainer,
                null, null, null, null,
                null, null,
                audioCoder, audioSampleRate,
                audioChannel, audioMode, parentPath);

        // A fallback is prepared only when the audio is actually being changed and the chosen mode
        // is quality based; a bitrate-based or unchanged mode takes the single-command path below.
        if (isAudioUpdate(metadata, audioCoder, audioSampleRate, audioChannel, audioMode) &&
                audioMode.isQualityBased()) {
            // The same five models decide the pro-feature flag for the multi-trial result.
            PremiumCheck[] checks = new PremiumCheck[] {
                    conversionAudioContainer, audioCoder, audioSampleRate, audioChannel, audioMode};
            // The empty strings and -1 fill the video codec, resolution and fps positions that the
            // video factories fill from their video models.
            MultiTrialConversion conversion = new MultiTrialConversion(
                    metadata.filePath,
                    useProFeatures(checks),
                    conversionAudioContainer.getFileExtWithoutDot(), "", "", -1,
                    audioCoder.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
            conversion.addCommand(mainCommand);
            // audioMode is replaced so that the backup command differs from the main one only in
            // using an automatically selected audio bitrate instead of a quality setting.
            audioMode = ModeAudio.createBasedOnBitrate(metadata, audioCoder, audioSampleRate, audioChannel, BitrateAudio.AUTO_SELECT);
            Command backupCommand = createCommand(profile,
                    metadata, conversionAudioContainer,
                    null, null, null, null,
                    null, null,
                    audioCoder, audioSampleRate,
                    audioChannel, audioMode, parentPath);
            conversion.addCommand(backupCommand);
            return conversion;
        }
        // Same descriptor values as the multi-trial branch, but wrapping only the main command.
        SingleConversion conversion = new SingleConversion(mainCommand, useProFeatures(conversionAudioContainer, audioCoder, audioSampleRate, audioChannel, audioMode),
                conversionAudioContainer.getFileExtWithoutDot(), "", "", -1,
                audioCoder.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
        return conversion;
    }
}
