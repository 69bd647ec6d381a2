/*
 * Builds conversions that aim at a target output size. It estimates the audio bitrate, derives a
 * video bitrate from the target size and the trimmed duration, and builds a template command
 * holding only the input and stream options. When the estimated size fits the target, the template
 * is finished as one output. Otherwise it is deep-copied into consecutive time segments, each
 * sized to fit the target, with numbered output paths. The segment counter is instance state,
 * reset at the start of each multi-segment build and advanced as each segment path is chosen. For
 * quality-based audio, a single output gets a second, bitrate-based command as a fallback trial.
 */
package roman10.media.converterv2.commands.factory;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.Locale;

import ixlevel.utils.resource.FileUtils;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.commands.models.CS;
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
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.model.ConversionProfile;
import roman10.model.DuplicatePathChecker;

/**
 * produceCommand returns null and sets mStatus when the trimmed range is empty or inverted.
 */
public class ReduceSizeProfileCommandFactory extends ProfileCommandFactory {
    /**
     * Upper bound on the derived video bitrate, in bits per second (10 Mbps).
     */
    private static final int MAX_OUT_VIDEO_BITRATE_BPS = 10 * 1000 * 1000;
    private static final int MIN_OUT_VIDEO_BITRATE_BPS = 300 * 1000; //min 300kbps
    /**
     * Number put into the next segment's file name; it only grows during one build and can skip
     * values when names collide.
     */
    private int segmentCount;

    private int ensureVideoBitrateValid(int bitrateKbps, int outVideoBitrateKbps) {
        // A non-positive (unknown) source bitrate falls back to 800 kbps; otherwise the smaller of
        // source and requested is used, e.g. 1500 and 1000 give 1000.
        if (bitrateKbps <= 0) {
            return 800;
        }

        return Math.min(bitrateKbps, outVideoBitrateKbps);
    }

    //redo the command template
    private void completeSingleCommand(ConversionProfile profile, MediaMetadata mediaMetadata, @NonNull Command command,
            Container container, int startTime, int endTime, @NonNull String parentPath) {
        // Seconds are split into HH:MM:SS for -ss, e.g. 3725 gives 01:02:05; a start of 0 adds no
        // seek.
        if (startTime > 0) {
            int startHour = startTime/3600;
            int startRemaining = startTime%3600;
            int startMinute = startRemaining/60;
            int startSecond = startRemaining%60;
            command.addArgument("-ss", String.format(Locale.US, "%02d:%02d:%02d",
                    startHour, startMinute, startSecond));
        }
            // -t takes a length, not an end point: start 60 and end 150 give 00:01:30. An unknown
            // end (0 or less) adds no -t, so conversion runs to the end of the input.
            if (endTime > 0 && endTime > startTime) {
                int totalS = endTime - startTime;
                int hour = totalS/3600;
                int remaining = totalS%3600;
                int minute = remaining/60;
                int second = remaining%60;
                command.addArgument("-t", String.format(Locale.US, "%02d:%02d:%02d",
                        hour, minute, second));
            }
        // Same tail as the base class: -strict experimental, output path last, then the input
        // fields.
        command.addArgument("-strict", "experimental");
        //now add output path
        addOutputPathArgs(profile, container, mediaMetadata.filePath, command, parentPath);
        //set extra information
        setCommandInputFields(mediaMetadata, command);
    }

    private void addOutputPathArgsForMultipleSegments(ConversionProfile profile,
            String filePathRaw, Container container, Command command,
            @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        File fileRaw = new File(filePathRaw);
        // The input's extension is dropped and replaced by the container's, e.g. clip.avi becomes
        // clip_seg0.mp4.
        String fileNameWithoutExt = FileUtils.getFileNameWithoutExt(fileRaw.getName());
        String outPathStr = parentPath + File.separator + fileNameWithoutExt +
                "_seg" + segmentCount + container.getFileExt();
        File outPath = new File(outPathStr);
        //only add if the file name does not exist
        if (!outPath.exists() && (updateDuplicatePathChecker ? DuplicatePathChecker.duplicatePathChecker().checkPath(outPathStr)
                : DuplicatePathChecker.duplicatePathChecker().addPath(outPathStr))) {
            command.addArgument(outPathStr, null);
            // Advanced so the next segment gets the following number.
            ++segmentCount;
        } else {
            // On a collision, names take the form name_seg_N_S, and each attempt bumps both
            // counters. For example, if seg 2 is taken the tries are _seg_2_0, _seg_3_1, _seg_4_2
            // and so on until one is free.
            int suffix = 0;
            do {
                outPathStr = parentPath + File.separator + fileNameWithoutExt +
                        "_seg_" + segmentCount + "_" + suffix + container.getFileExt();
                ++segmentCount;
                outPath = new File(outPathStr);
                ++suffix;
            } while (outPath.exists()
                    || !(updateDuplicatePathChecker ? DuplicatePathChecker.duplicatePathChecker().checkPath(outPathStr)
                    : DuplicatePathChecker.duplicatePathChecker().addPath(outPathStr)));
            command.addArgument(outPathStr, null);
        }
    }

    /**
     * startTime and endTime must have a valid duration greater than 0
     * @return the start time of the next segment
     */
    private int addOneCommand(ConversionProfile profile, MediaMetadata mediaMetadata,
            Command command, int maxSegmentSecond, MultiOutputsConversion twoPassConversion,
            Container container, int startTime, int endTime,
            @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        // The template is copied so that each segment appends its own seek, length and output
        // without touching the shared command.
        Command nCommand = Command.deepCopy(command);
        int startHour = startTime/3600;
        int startRemaining = startTime%3600;
        int startMinute = startRemaining/60;
        int startSecond = startRemaining%60;
        nCommand.addArgument("-ss", String.format(Locale.US, "%02d:%02d:%02d",
                startHour, startMinute, startSecond));
        // A remaining span longer than one segment gets a full-length segment, e.g. start 0, end
        // 300, max 100 writes -t 00:01:40 and returns 100.
        if (endTime - startTime > maxSegmentSecond) {
            int hour = maxSegmentSecond/3600;
            int remaining = maxSegmentSecond%3600;
            int minute = remaining/60;
            int second = remaining%60;
            nCommand.addArgument("-t", String.format(Locale.US, "%02d:%02d:%02d",
                    hour, minute, second));
            startTime += maxSegmentSecond;
        } else {
            // The last piece takes whatever remains, e.g. start 200, end 250 writes -t 00:00:50
            // and returns 250, which ends the caller's loop.
            int totalS = endTime - startTime;
            nCommand.addArgument("-t", String.format(Locale.US, "%02d:%02d:%02d",
                    totalS/3600, totalS%3600/60, totalS%60));
            startTime = endTime;
        }
        nCommand.addArgument("-strict", "experimental");
        //now add output path
        addOutputPathArgsForMultipleSegments(profile, mediaMetadata.filePath, container, nCommand, parentPath,
                updateDuplicatePathChecker);
        //set extra information
        setCommandInputFields(mediaMetadata, nCommand);
        // Segments are added in time order, matching their increasing file numbers.
        twoPassConversion.addCommand(nCommand);

        return startTime;
    }

    @NonNull
    private Command getCommand(ConversionProfile profile, MediaMetadata mediaMetadata, Container selContainer,
            CoderVideo selVideoCodec, ResolutionVideo resolution, FpsVideo fps,
            BitrateVideo bitrate, CoderAudio selAudioCodec, SampleRateAudio audioSampleRate,
            ChannelAudio audioChannel, ModeAudio selAudioMode) {
        // Template with input and stream options only; no quality or rotation is passed, so only
        // codec, resolution, fps and bitrate decide between re-encode and copy.
        Command command = new Command(profile.profileId, profile.parentProfileId);
        command.addArgument("-i", mediaMetadata.filePath);
        addVideoArgs(mediaMetadata, selVideoCodec, resolution, fps, bitrate, null, null, selContainer, command);
        addAudioArgs(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, selAudioMode, selContainer, command);

        return command;
    }

    private MultiOutputsConversion getMultiOutputsConversion(ConversionProfile profile, MediaMetadata mediaMetadata, float outSizeMib, int outVideoBitrateKb,
            int estimatedAudioKbps, Command oneSegmentCommand, Container selContainer, int startTimeSec, int endTimeSec,
            CoderVideo selVideoCodec, ResolutionVideo resolution, FpsVideo fps, CoderAudio selAudioCodec, SampleRateAudio audioSampleRate,
            ChannelAudio audioChannel, @NonNull String parentPath, boolean updateDuplicatePathChecker) {
        // Numbering restarts for each multi-segment build.
        segmentCount = 0;
        // Seconds that fit the target at the combined bitrate, in decimal units: a 10 MB target at
        // 672 + 128 kbps gives 80,000,000 / 800,000 = 100 s per segment.
        int segmentSecond = (int)(outSizeMib*1000*1000*8/((outVideoBitrateKb + estimatedAudioKbps)*1000));
        MultiOutputsConversion conversion = new MultiOutputsConversion(mediaMetadata.filePath,
                true, selContainer.getFileExtWithoutDot(),
                selVideoCodec.getCodecString(), resolution.toString(), fps.getValue(),
                selAudioCodec.getCodecString(), audioSampleRate.getValue(), audioChannel.getCount());
        // Runs at least once, and each pass moves the start forward by one segment until the end
        // is reached.
        do {
            startTimeSec = addOneCommand(profile, mediaMetadata, oneSegmentCommand, segmentSecond, conversion, selContainer,
                    startTimeSec, endTimeSec, parentPath, updateDuplicatePathChecker);
        } while (endTimeSec > startTimeSec);
        return conversion;
    }

    /**
     * Quality-based audio re-encoding gets a second, bitrate-based command as a fallback trial; in
     * every other case one command is finished and wrapped as a single conversion.
     */
    private Conversion getSingleOutputConversion(ConversionProfile profile, MediaMetadata mediaMetadata,
            @NonNull Command command, Container selContainer, int startTimeSec,
            int endTimeSec, CoderVideo selVideoCodec, ResolutionVideo resolution, FpsVideo fps,
            BitrateVideo bitrate, CoderAudio selAudioCodec, SampleRateAudio audioSampleRate,
            ChannelAudio audioChannel, ModeAudio selAudioMode, @NonNull String parentPath) {
        //quality based audio encoding gets a bitrate based fallback command as a second trial
        if (isAudioUpdate(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, selAudioMode)
                && selAudioMode.isQualityBased()) {
            MultiTrialConversion conversion = new MultiTrialConversion(mediaMetadata.filePath, true,
                    selContainer.getFileExtWithoutDot(),
                    selVideoCodec.getCodecString(),
                    resolution.toString(), fps.getValue(), selAudioCodec.getCodecString(),
                    audioSampleRate.getValue(), audioChannel.getCount());
                completeSingleCommand(profile, mediaMetadata, command, selContainer, startTimeSec, endTimeSec,
                        parentPath);
                conversion.addCommand(command);
                // The fallback uses an automatically chosen audio bitrate. A fresh template is
                // built because the first command already holds its output path.
                ModeAudio backupPlan = ModeAudio.createBasedOnBitrate(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, BitrateAudio.AUTO_SELECT);
                command = getCommand(profile, mediaMetadata, selContainer, selVideoCodec, resolution, fps, bitrate, selAudioCodec,
                        audioSampleRate, audioChannel, backupPlan);
                completeSingleCommand(profile, mediaMetadata, command, selContainer, startTimeSec,
                        endTimeSec, parentPath);
                conversion.addCommand(command);
                return conversion;
            } else {
                completeSingleCommand(profile, mediaMetadata, command, selContainer, startTimeSec, endTimeSec,
                        parentPath);
                // Codec, resolution, fps and audio settings are passed along with the command as
                // the conversion's description of the output.
                return new SingleConversion(command, true, selContainer.getFileExtWithoutDot(),
                        selVideoCodec.getCodecString(), resolution.toString(), fps.getValue(),
                        selAudioCodec.getCodecString(), audioSampleRate.getValue(),
                        audioChannel.getCount());
            }
    }

    private int getMinOutVideoBitrateBps(int inVideoBitrateKb, int outVideoBitrateKb) {
        // The floor is twice the valid video bitrate, capped at 300 kbps: input 100 with requested
        // 2000 gives 200,000 bps, while input 1000 gives 300,000.
        return Math.min(ensureVideoBitrateValid(inVideoBitrateKb, outVideoBitrateKb) * 1000 * 2, MIN_OUT_VIDEO_BITRATE_BPS);
    }

    /**
     * calculate output video bitrate based on the target size
     * @return if < 0, there is an error (e.g the entire file may be trimmed out)
     */
    private int getOutVideoBitrateKbps(int durationSec, int inVideoBitrateKb, int outVideoBitrateKb,
            float outSizeMib, int estimatedAudioKbps) {
        // An unknown or empty duration gives -1.
        if (durationSec <= 0) return -1;

        // Bytes left for video after audio, per second, times 8. For 10 MB, 128 kbps audio and 100
        // s: 10,000,000 − 1,600,000 = 8,400,000, then /100 = 84,000, then ×8 = 672,000 bps.
        int outVideoBitrateBps = (int)(outSizeMib*1000*1000 - estimatedAudioKbps * 1000 / 8 * durationSec) / durationSec * 8;
        // Values at or below the floor are raised to it, and values at or above 10 Mbps are
        // lowered to the cap.
        if (outVideoBitrateBps <= getMinOutVideoBitrateBps(inVideoBitrateKb, outVideoBitrateKb)) {
            outVideoBitrateBps = getMinOutVideoBitrateBps(inVideoBitrateKb, outVideoBitrateKb);

        } else if (outVideoBitrateBps >= MAX_OUT_VIDEO_BITRATE_BPS) {
            //here we will set an artificial cap on the max output size. Output size is likely to be smaller than this value in
            //most of the cases
            outVideoBitrateBps = MAX_OUT_VIDEO_BITRATE_BPS;
        }
        // Integer division truncates to kbps, e.g. 672,999 gives 672.
        return outVideoBitrateBps/1000;

    }

    /**
     * the following input parameters should be checked previously
     */
    @Override
    public Conversion produceCommand(ConversionProfile profile, MediaMetadata mediaMetadata, int outVideoBitrateKb, @NonNull ResolutionVideo mainResolution,
            @NonNull String parentPath, boolean updateDuplicatePathChecker
    ) {
        // Each setting is resolved from the profile's indexes against the source metadata; audio
        // sample rate, channels and mode depend on the chosen audio codec.
        Container selContainer = ContainerVideo.create(profile.containerIdx);
        CoderVideo selVideoCodec = CoderVideo.createNotSetMotionEstimation(mediaMetadata.videoCodec, selContainer, profile.videoCodecIdx);
        ResolutionVideo resolution = ResolutionVideo.create(mediaMetadata.videoResolution, true,
                profile.videoResIdx, profile.videoResWidth, profile.videoResHeight, null);
        FpsVideo fps = FpsVideo.create(mediaMetadata.videoFps, profile.videoFPSIdx, profile.videoFPSValue);
        CoderAudio selAudioCodec = CoderAudio.create(selContainer, profile.audioCodecIdx);
        SampleRateAudio audioSampleRate = SampleRateAudio.create(selAudioCodec, mediaMetadata.audioSampleRate,
                profile.audioSampleRateIdx);
        ChannelAudio audioChannel = ChannelAudio.create(selAudioCodec, mediaMetadata.audioChannels,
                profile.audioChannelIdx);
        ModeAudio selAudioMode = ModeAudio.create(mediaMetadata, selAudioCodec, audioSampleRate, audioChannel, profile.audioModeIdx,
                profile.audioQualityIdx, profile.audioBitrateIdx);
        // The duration passed is the trimmed span: the end (or full duration) minus the start (or
        // 0).
        BitrateVideo bitrate = BitrateVideo.create(getOutVideoBitrateKbps(
                (profile.timeRange.hasEndTime() ? profile.timeRange.getEnd() : mediaMetadata.durationInSecs)
                        - (profile.timeRange.hasStartTime() ? profile.timeRange.getStart() : 0),
                mediaMetadata.videoBitrateKbps, outVideoBitrateKb, profile.targetSize,
                selAudioMode.getEstimatedAudioKbps(selAudioCodec, audioChannel, audioSampleRate)), selVideoCodec.getIdx());
        // Trim and output options are left out here because they differ between single and
        // segmented outputs.
        Command command = getCommand(profile, mediaMetadata, selContainer, selVideoCodec, resolution, fps, bitrate, selAudioCodec,
                audioSampleRate, audioChannel, selAudioMode);
        int startTimeSec = 0;
        if (profile.timeRange.hasStartTime()) {
            startTimeSec = profile.timeRange.getStart();
        }
        int endTimeSec = mediaMetadata.durationInSecs;
        if (profile.timeRange.hasEndTime()) {
            endTimeSec = profile.timeRange.getEnd();
        }
        // The duration is unknown, so no size-based split is possible.
        if (endTimeSec <= 0) {
            //we may not know the duration, just find out any conversion it. Keep in a single segment
            return getSingleOutputConversion(profile, mediaMetadata, command, selContainer, startTimeSec,
                    endTimeSec, selVideoCodec, resolution, fps, bitrate, selAudioCodec,
                    audioSampleRate, audioChannel, selAudioMode, parentPath);
        }
        int actualDuration = endTimeSec - startTimeSec;
        // An end at or before the start leaves nothing to convert.
        if (actualDuration <= 0) {
            mStatus = CS.ERROR_END_TIME_BIGGER_THAN_START_TIME;
            return null;
        } else {
            int estimatedAudioKbps = selAudioMode.getEstimatedAudioKbps(selAudioCodec,
                    audioChannel, audioSampleRate);
            // Estimate in decimal megabytes: (128 + 672) kbps × 300 s / 8 / 1000 = 30, which
            // exceeds a 10 MB target and leads to three 100 s segments.
            int estimatedOutSizeMib = (estimatedAudioKbps + bitrate.getBitrate())*actualDuration/8/1000;
            if (estimatedOutSizeMib > profile.targetSize) {
                return getMultiOutputsConversion(profile, mediaMetadata, profile.targetSize,
                        bitrate.getBitrate(), estimatedAudioKbps,
                        command, selContainer, startTimeSec, endTimeSec, selVideoCodec, resolution,
                        fps, selAudioCodec, audioSampleRate, audioChannel, parentPath,
                        updateDuplicatePathChecker);
            } else {
                return getSingleOutputConversion(profile, mediaMetadata, command, selContainer, startTimeSec,
                        endTimeSec, selVideoCodec, resolution, fps, bitrate, selAudioCodec,
                        audioSampleRate, audioChannel, selAudioMode, parentPath);
            }
        }
    }
}
