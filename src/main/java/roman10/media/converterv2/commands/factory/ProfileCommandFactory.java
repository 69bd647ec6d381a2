/*
 * Turns a conversion profile plus probed media metadata into an ffmpeg argument list held in a
 * Command. Subclasses implement produceCommand, and the shared helpers decide per stream whether
 * to re-encode or stream-copy. When copying into certain containers they add the needed bitstream
 * filter. They also add trim options, append the output path and record the input's properties on
 * the command. createCommand chains these in a fixed order: input, video, audio, time range,
 * -strict experimental, output path, then the input fields. Every option must precede the output
 * path so that it applies to that output.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Locale;

import ixlevel.utils.datetime.TimeUtils;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.models.CS;
import roman10.media.converterv2.commands.models.CSUtils;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerAudio;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.commands.models.audio.ChannelAudio;
import roman10.media.converterv2.commands.models.audio.CoderAudio;
import roman10.media.converterv2.commands.models.audio.ModeAudio;
import roman10.media.converterv2.commands.models.audio.SampleRateAudio;
import roman10.media.converterv2.commands.models.video.BitrateVideo;
import roman10.media.converterv2.commands.models.video.CoderVideo;
import roman10.media.converterv2.commands.models.video.FpsVideo;
import roman10.media.converterv2.commands.models.video.QualityVideo;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.commands.models.video.RotateVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;
import roman10.model.TimeRange;
import roman10.utils.Utils;

public abstract class ProfileCommandFactory {
    /**
     * Status code from CS, set by a subclass when produceCommand gives up; the reduce-size factory
     * stores an error here before returning null.
     */
    public int mStatus;

    /**
     * Builds the conversion for one input file; outputs go under parentPath, and the flag picks
     * how output paths are registered with the duplicate-path checker.
     */
    public abstract Conversion produceCommand(ConversionProfile profile, MediaMetadata metadata, int outVideoBitrateKb,
            @NonNull ResolutionVideo mainResolution, @NonNull String parentPath, boolean updateDuplicatePathChecker);

    /**
     * Returns true as soon as any check reports a pro feature; with no checks passed it returns
     * false.
     */
    protected boolean useProFeatures(PremiumCheck... premiumChecks) {
        for (PremiumCheck c : premiumChecks) {
            if (c.useProFeature()) return true;
        }
        return false;
    }
    /**
     * A stream-copied AAC track needs the aac_adtstoasc filter when the target is MP4, AVI, FLV or
     * MOV for video containers, or M4A or MP4 for audio containers. Each index is compared against
     * the constants of the container's own class, and any other container gives false.
     */
    private boolean needsAacAdtsToAsc(Container container) {
        int containerIdx = container.getContainerIdx();
        if (container instanceof ContainerVideo) {
            if ((containerIdx == ContainerVideo.IDX_MP4)
                    || (containerIdx == ContainerVideo.IDX_AVI)
                    || (containerIdx == ContainerVideo.IDX_FLV)
                    || (containerIdx == ContainerVideo.IDX_MOV)) {
                return true;
            }
        }
        if (container instanceof ContainerAudio) {
            if ((containerIdx == ContainerAudio.IDX_M4A)
                    || (containerIdx == ContainerAudio.IDX_MP4)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only an H.264 stream copied into TS, MTS or M2TS needs conversion to Annex B start codes.
     * The index is compared against ContainerVideo constants whatever the container's class.
     */
    private boolean needsH264Mp4ToAnnexb(CoderVideo coderVideo, Container container) {
        if (coderVideo.getIdx() == CoderVideo.IDX_H264) {
            int containerIdx = container.getContainerIdx();
            if ((containerIdx == ContainerVideo.IDX_TS)
                    || (containerIdx == ContainerVideo.IDX_MTS)
                    || (containerIdx == ContainerVideo.IDX_M2TS)) {
                return true;
            }
        }

        return false;
    }
    /**
     * if we need new stuff, use the new
     */
    protected void addVideoArgs(MediaMetadata mediaMetadata, CoderVideo selVideoCodec,
            ResolutionVideo resolution, FpsVideo fps, @Nullable BitrateVideo bitrate, @Nullable QualityVideo quality,
            @Nullable RotateVideo rotation, Container container, Command command) {
        // A null codec drops video with -vn; otherwise the stream is re-encoded when any requested
        // setting differs from the source, and copied as is when nothing does.
        if (selVideoCodec == null) {
            command.addArgument("-vn", null);
        } else {
            if (isVideoUpdate(mediaMetadata, selVideoCodec, resolution, fps, bitrate, quality,
                    rotation)) {
                // Codec comes first, then motion estimation, resolution and fps; nullable options
                // add arguments only when present.
                selVideoCodec.addVideoCodec(command);
                selVideoCodec.maybeSetMotionEstimation(command);
                resolution.addResolution(command);
                fps.addFps(command);
                if (bitrate != null) {
                    bitrate.maybeAddBitrate(command);
                }
                if (quality != null) {
                    quality.setQuality(command, selVideoCodec);
                }
                if (rotation != null) {
                    rotation.addRotation(command);
                }
            } else {
                // Copying keeps the source bitstream untouched, so only the container-specific
                // filter may be needed.
                command.addArgument("-c:v", "copy");
                if (needsH264Mp4ToAnnexb(selVideoCodec, container)) {
                    command.addArgument("-bsf:v", "h264_mp4toannexb");
                }
            }
        }
    }

    protected void addAudioArgs(MediaMetadata mediaMetadata, CoderAudio selAudioCodec,
            SampleRateAudio audioSampleRate, ChannelAudio audioChannel, ModeAudio selAudioMode, Container container, Command command) {
        // This check runs before the null-codec test, so a source without audio gets neither -an
        // nor any codec options.
        if (mediaMetadata.audioCodec.length() == 0) {
            //we don't need to add audio arguments when there is no audio in the source
            return;
        }
        if (selAudioCodec == null) {
            // A null codec with audio present strips the audio track.
            command.addArgument("-an", null);
        } else {
            if (isAudioUpdate(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, selAudioMode)) {
                // Re-encoding writes codec, sample rate, quality or bitrate (chosen by the mode
                // for this codec), then channel count.
                selAudioCodec.addAudioCoder(command);
                audioSampleRate.addSampleRate(command);
                selAudioMode.addAudioQualityOrBitrate(command, selAudioCodec);
                audioChannel.addAudioChannel(command);
            } else {
                command.addArgument("-c:a", "copy");
                if (needsAacAdtsToAsc(container)) {
                    command.addArgument("-bsf:a", "aac_adtstoasc");
                }
            }
        }
    }

    protected boolean isAudioUpdate(MediaMetadata mediaMetadata, CoderAudio selAudioCodec, SampleRateAudio audioSampleRate, ChannelAudio audioChannel,
            ModeAudio selAudioMode) {
        // Any one of codec, sample rate, channel count or bitrate mode differing from the source
        // forces re-encoding; evaluation stops at the first difference.
        return selAudioCodec.isUpdated(mediaMetadata.audioCodec)
                || audioSampleRate.isUpdated(mediaMetadata.audioSampleRate)
                || audioChannel.isUpdated(mediaMetadata.audioChannels)
                || selAudioMode.isUpdated(mediaMetadata.audioBitrateKbps);
    }

    protected boolean isVideoUpdate(MediaMetadata mediaMetadata, CoderVideo selVideoCodec, ResolutionVideo resolution, FpsVideo fps,
            @Nullable BitrateVideo bitrate, @Nullable QualityVideo quality, @Nullable RotateVideo rotateVideo) {
        // Resolution uses equals against the source resolution; a null bitrate or quality never
        // counts as a change, while any non-null rotation alone forces re-encoding.
        return selVideoCodec.isCodecUpdate(mediaMetadata.videoCodec) ||
                !resolution.equals(mediaMetadata.videoResolution) ||
                fps.isUpdated(mediaMetadata.videoFps) ||
                (bitrate != null && bitrate.isUpdated(mediaMetadata.videoBitrateKbps)) ||
                (quality != null && quality.isUpdated()) ||
                rotateVideo != null;
    }
    protected void setCommandInputFields(MediaMetadata mediaMetadata, Command command) {
        // The size is read from disk at build time; File.length gives 0 when the file does not
        // exist.
        command.inFileSizeBytes = new File(mediaMetadata.filePath).length();
        command.inFileDurationSecs = mediaMetadata.durationInSecs;
        command.inFileContainer = Utils.findContainer(mediaMetadata.container, mediaMetadata.filePath);
        command.inVideoCodec = mediaMetadata.videoCodec;
        // Stored as width x height text, for example "1920x1080"; left unset when the source
        // resolution is unknown.
        if (mediaMetadata.videoResolution != null) {
            command.inVideoRes = mediaMetadata.videoResolution.width + "x" + mediaMetadata.videoResolution.height;
        }
        command.inVideoBitrateKbps = mediaMetadata.videoBitrateKbps;
        command.inVideoFps = mediaMetadata.videoFps;
        command.inAudioCodec = mediaMetadata.audioCodec;
        command.inAudioSampleRateHz = mediaMetadata.audioSampleRate;
        command.inAudioBitrateKbps = mediaMetadata.audioBitrateKbps;
        command.inAudioChannelCount = mediaMetadata.audioChannels;
    }

    protected void addOutputPathArgs(ConversionProfile profile, Container container, String filePathRaw, Command command,
            @NonNull String parentPath) {
        // Only the input's base name is kept; CSUtils places it under parentPath with the
        // container's extension.
        File fileRaw = new File(filePathRaw);
        String fileName = fileRaw.getName();
        command.addArgument(CSUtils.getOutputFilePath(fileName, container.getFileExt(), parentPath),
                null);
    }

    /**
     *
     * @return
     * < 0 if there is an error condition
     */
    int readStartAndEndTimes(Command command, TimeRange timeRange) {
        // With no start and no end, nothing is added and the build counts as successful.
        if (!timeRange.hasStartTime() && !timeRange.hasEndTime()) {
            return CS.SUCCESS_BUILD_COMMAND;
        }

        // A start without an end seeks and converts to the end of the input.
        if (timeRange.hasStartTime() && !timeRange.hasEndTime()) {
            command.addArgument("-ss", TimeUtils.formatTimeToHHMMSS(Locale.US,
                    timeRange.getStart()));
            return CS.SUCCESS_BUILD_COMMAND;
        }

        // With an end present, both a seek and a duration (-t) are written when the range's
        // duration is valid; otherwise an error code below zero is returned and nothing is added.
        if (timeRange.hasValidDuration()) {
            command.addArgument("-ss", TimeUtils.formatTimeToHHMMSS(Locale.US,
                    timeRange.getStart()));
            command.addArgument("-t", TimeUtils.formatTimeToHHMMSS(Locale.US,
                    timeRange.getDuration()));
            return CS.SUCCESS_BUILD_COMMAND;
        } else {
            return CS.ERROR_END_TIME_BIGGER_THAN_START_TIME;
        }
    }

    @NonNull
    protected Command createCommand(ConversionProfile profile, MediaMetadata mediaMetadata, Container container,
            CoderVideo selVideoCodec, ResolutionVideo resolution, FpsVideo fps, @Nullable BitrateVideo bitrate,
            @Nullable QualityVideo quality, @Nullable RotateVideo videoRotate, CoderAudio selAudioCodec, SampleRateAudio audioSampleRate,
            ChannelAudio audioChannel, ModeAudio selAudioMode,
            @NonNull String parentPath) {
        // Each command carries the profile and parent profile ids so the conversion can be matched
        // to the profile that produced it.
        Command command = new Command(profile.profileId, profile.parentProfileId);
        command.addArgument("-i", mediaMetadata.filePath);
        addVideoArgs(mediaMetadata, selVideoCodec, resolution, fps, bitrate, quality, videoRotate, container, command);
        addAudioArgs(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, selAudioMode, container, command);
        // Trim options must come after the stream options and before the output path; for an
        // invalid range nothing is added and building continues.
        readStartAndEndTimes(command, profile.timeRange);
        // Lets ffmpeg use encoders it marks as experimental.
        command.addArgument("-strict", "experimental");
        //now add output path
        addOutputPathArgs(profile, container, mediaMetadata.filePath, command, parentPath);
        //set extra information
        setCommandInputFields(mediaMetadata, command);

        return command;
    }
}
