/*
 * Builds conversion profiles and one clip's metadata, runs them through the manual, rotate,
 * reduce-size and audio-only command factories, and checks the ffmpeg argument text of the
 * commands they return. Most tests go through args, which builds the profile and reads only the
 * front command. The reduce-size tests that expect several segments call produceCommand themselves
 * to reach every command. One test checks that a produced command comes back equal after a round
 * trip through a Parcel.
 */
package roman10.media.converterv2.commands.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataBuilder;
import roman10.model.ConversionProfileBuilder;

/** The ffmpeg arguments the profiles' command factories produce. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCommandFactoryTest {
    /**
     * Each test gets a new folder for the output paths, so the assertions match only the end of a
     * path, never the folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A 640x480 mpeg4 video at 25 fps, 1000 kbps, with stereo aac at 44.1 kHz. */
    private static MediaMetadata clip(int durationSecs) {
        // Only the duration changes between tests. The path reappears at the start of every
        // expected command as "-i /sdcard/clip.avi", and its base name "clip" reappears in the
        // output names.
        return new MediaMetadataBuilder().setFilePath("/sdcard/clip.avi").setType(3)
                .setDurationInSecs(durationSecs).setContainer("avi")
                .setVideoCodec("mpeg4").setVideoBitrateKbps(1000)
                .setVideoResolution(new ResolutionVideo(640, 480)).setVideoFps(25f)
                .setAudioCodec("aac").setAudioBitrateKbps(128).setAudioSampleRate(44100).setAudioChannels(2)
                .setSubtitleCodec("").createMediaMetadata();
    }

    /**
     * Sets the type to 0 on the caller's builder before building, so callers pass builders without
     * a type. It returns the front command's toString, which is the argument string the assertions
     * search.
     */
    private String args(ProfileCommandFactory factory, ConversionProfileBuilder profile, MediaMetadata metadata)
            throws Exception {
        Conversion conversion = factory.produceCommand(profile.setType(0).createConversionProfile(), metadata,
                10000, new ResolutionVideo(1920, 1080), tmp.newFolder().getAbsolutePath(), false);
        // Conversions with several commands are seen here only through their first command.
        return conversion.getFrontCommand().toString();
    }

    /**
     * The expected strings show what this builder's indices produce: libx264, 1280x720, 30.00 fps,
     * 1500k video and an .mp4 output.
     */
    private static ConversionProfileBuilder manual(int start, int end) {
        return new ConversionProfileBuilder().setProfileId(4).setContainerIdx(1).setVideoCodecIdx(0)
                .setVideoResIdx(9).setVideoFPSIdx(5).setVideoBitrateIdx(1).setVideoBitrate(1500)
                .setAudioCodecIdx(1).setAudioModeIdx(1).setAudioBitrateIdx(6).setAudioSampleRateIdx(7)
                .setAudioChannelIdx(2).setStartTimeSecs(start).setEndTimeSecs(end);
    }

    @Test
    public void trimsWithStartAndDurationAfterTheInput() throws Exception {
        // 10 to 40 s: the start is written as -ss and the end becomes a length for -t, 40 − 10 =
        // 30 s. Both come after the -i input and the video options.
        String range = args(new ManualProfileCommandFactory(), manual(10, 40), clip(60));
        assertTrue(range, range.startsWith("-i /sdcard/clip.avi -c:v libx264 -s 1280x720 -r 30.00 -vb 1500k "));
        assertTrue(range, range.contains(" -ss 00:00:10 -t 00:00:30 -strict experimental "));
        assertTrue(range, range.endsWith("/clip.mp4"));

        // An end of 0 leaves -t out, so -ss is followed directly by -strict.
        String startOnly = args(new ManualProfileCommandFactory(), manual(10, 0), clip(60));
        assertTrue(startOnly, startOnly.contains(" -ss 00:00:10 -strict"));
        // an end before the start converts the whole file
        String endBeforeStart = args(new ManualProfileCommandFactory(), manual(40, 10), clip(60));
        assertFalse(endBeforeStart, endBeforeStart.contains("-ss") || endBeforeStart.contains("-t "));
    }

    @Test
    public void producedCommandGoesThroughAParcel() throws Exception {
        Command command = new ManualProfileCommandFactory().produceCommand(manual(10, 40).setType(0)
                .createConversionProfile(), clip(60), 10000, new ResolutionVideo(1920, 1080),
                tmp.newFolder().getAbsolutePath(), false).getFrontCommand();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(command, 0);
        // Writing leaves the position at the end of the data. Moving it back to 0 lets
        // readParcelable read what was just written.
        parcel.setDataPosition(0);
        Command copy = parcel.readParcelable(Command.class.getClassLoader());
        // Both the argument text and equals are compared, so the copy has to match in both ways.
        assertEquals(command.toString(), copy.toString());
        assertEquals(command, copy);
    }

    @Test
    public void specifiedRotationTurnsByTheAngle() throws Exception {
        ConversionProfileBuilder rotate = new ConversionProfileBuilder().setProfileId(6).setRotateIdx(5);
        // With index 5 the angle comes from the value: 45 degrees appears as PI/4.0. Index 1
        // yields the fixed text -PI/2.
        assertTrue(args(new RotateProfileCommandFactory(), rotate.setRotateValue(45), clip(60))
                .contains(" -vf rotate=PI/4.0 "));
        assertTrue(args(new RotateProfileCommandFactory(), rotate.setRotateIdx(1), clip(60))
                .contains(" -vf rotate=-PI/2 "));
    }

    /**
     * The target size is in MB, and start and end are in seconds. An end of 0 means no end trim,
     * as the whole-clip runs below show.
     */
    private static ConversionProfileBuilder reduceSize(float targetMb, int start, int end) {
        return new ConversionProfileBuilder().setProfileId(2).setTargetSize(targetMb).setContainerIdx(0)
                .setVideoCodecIdx(0).setVideoFPSIdx(0).setVideoResIdx(0).setAudioCodecIdx(1)
                .setAudioModeIdx(0).setAudioQualityIdx(2).setAudioSampleRateIdx(0).setAudioChannelIdx(1)
                .setStartTimeSecs(start).setEndTimeSecs(end);
    }

    @Test
    public void reduceSizeTrimsFromTheStartAndSplitsWhatExceedsTheTarget() throws Exception {
        // Trimming from 0 s writes no -ss, only the length of 20 s for -t.
        String fromStart = args(new ReduceSizeProfileCommandFactory(), reduceSize(50, 0, 20), clip(60));
        assertTrue(fromStart, fromStart.contains(" -t 00:00:20 -strict"));
        assertFalse(fromStart, fromStart.contains("-ss"));
        // 10 to 20 s gives -ss 00:00:10 and a length of 20 − 10 = 10 s.
        String range = args(new ReduceSizeProfileCommandFactory(), reduceSize(50, 10, 20), clip(60));
        assertTrue(range, range.contains(" -ss 00:00:10 -t 00:00:10 -strict"));

        // 300 s at the 300 kbps floor plus 90 kbps of audio is more than 5 MB: segments of 102 s
        MultiOutputsConversion segments = (MultiOutputsConversion) new ReduceSizeProfileCommandFactory()
                .produceCommand(reduceSize(5, 0, 0).setType(0).createConversionProfile(), clip(300), 10000,
                        new ResolutionVideo(1920, 1080), tmp.getRoot().getAbsolutePath(), false);
        // The expected figures fit 5 MB counted as 40,000 kbit. The clip needs 300 s × (300 + 90)
        // kbps = 117,000 kbit. Pieces of 40,000 / 390 ≈ 102 s start at 0, 102 and 204 s, which
        // makes three commands.
        assertEquals(3, segments.getCommandCount());
        String first = segments.getFrontCommand().toString();
        // 00:01:42 is the first piece's 102 s. The first output takes the _seg0 suffix and the
        // .3gp extension.
        assertTrue(first, first.contains(" -vb 300k ") && first.contains(" -ss 00:00:00 -t 00:01:42 "));
        assertTrue(first, first.endsWith("/clip_seg0.3gp"));
    }

    @Test
    public void reduceSizeKeepsToTheTrimmedSpan() throws Exception {
        // 60 of 600 s: 5 MB leave 576 kbps of video beside 90 kbps of audio, in one output
        String trimmed = args(new ReduceSizeProfileCommandFactory(), reduceSize(5, 0, 60), clip(600));
        // The same count: 40,000 kbit over 60 s is about 666 kbps. Taking away 90 kbps of audio
        // leaves 576 kbps, which is above the 300 kbps floor, so there is one output.
        assertTrue(trimmed, trimmed.contains(" -vb 576k ") && trimmed.contains(" -t 00:01:00 "));

        // 250 of 600 s at the 300 kbps floor: segments of 102 s, the last one ends at 250 s
        MultiOutputsConversion segments = (MultiOutputsConversion) new ReduceSizeProfileCommandFactory()
                .produceCommand(reduceSize(5, 0, 250).setType(0).createConversionProfile(), clip(600), 10000,
                        new ResolutionVideo(1920, 1080), tmp.getRoot().getAbsolutePath(), false);
        // The pieces start at 0, 102 and 204 s. The third, at index 2, starts at 204 s (00:03:24)
        // and runs 250 − 204 = 46 s, so it ends at the trim and not at the clip's 600 s.
        String last = segments.getAllCommands()[2].toString();
        assertTrue(last, last.contains(" -ss 00:03:24 -t 00:00:46 "));
    }

    @Test
    public void containersAndCodecsNameTheEncodersAndTheExtension() throws Exception {
        // Only the container, the codecs and the sample rate change here. The asserted text shows
        // libvpx with its realtime speed options and libvorbis at 44100 Hz, while manual's
        // remaining indices still give -ab 128k and -ac 2.
        String webm = args(new ManualProfileCommandFactory(), manual(0, 0).setContainerIdx(13).setVideoCodecIdx(7)
                .setAudioCodecIdx(6).setAudioSampleRateIdx(0), clip(60));
        assertTrue(webm, webm.contains(" -c:v libvpx -deadline realtime -cpu-used 15 -s 1280x720 -r 30.00"
                + " -vb 1500k -c:a libvorbis -ar 44100 -ab 128k -ac 2 "));
        assertTrue(webm, webm.endsWith("/clip.webm"));

        // The audio-only factory writes -vn, so the output has no video stream. Here channel index
        // 1 gives -ac 1 and bitrate index 7 gives 192k.
        String mp3 = args(new AudioOnlyProfileCommandFactory(), new ConversionProfileBuilder().setProfileId(5)
                .setContainerIdx(2).setAudioCodecIdx(0).setAudioModeIdx(1).setAudioBitrateIdx(7)
                .setAudioSampleRateIdx(0).setAudioChannelIdx(1), clip(60));
        assertTrue(mp3, mp3.startsWith("-i /sdcard/clip.avi -vn -c:a mp3 -ar 44100 -ab 192k -ac 1 "));
        assertTrue(mp3, mp3.endsWith("/clip.mp3"));
    }
}
