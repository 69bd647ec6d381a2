/*
 * Checks how conversions queued in the "cmd" directory cache are read back. One each of
 * SingleConversion, MultiTrialConversion and MultiOutputsConversion is added, and the cache held
 * in memory is closed. A reopened cache must then yield each one with the same timestamp,
 * commands, outputs and input duration. ProcessingLoader then lists what remains after one is
 * removed, and a queue file that does not parse is dropped and deleted. DirectoryCacheFactory
 * keeps the open cache between tests, so it is closed before and after each one.
 */
package roman10.media.converterv2.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.commands.factory.ManualProfileCommandFactory;
import roman10.media.converterv2.commands.factory.ReduceSizeProfileCommandFactory;
import roman10.media.converterv2.commands.models.video.ResolutionVideo;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataBuilder;
import roman10.model.ConversionProfileBuilder;
import roman10.utils.Utils;

/** The queue of conversions goes through the "cmd" cache directory and comes back whole. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingLoaderTest {
    private Activity activity;

    /**
     * getCache may return null, so a cache is closed only when one is held. The next
     * getOrCreateCommandCacheDirectory then opens the directory afresh.
     */
    private static void closeCmdCache() {
        DirectoryCacheSet<Conversion> cache = DirectoryCacheFactory.getCache("cmd");
        if (cache != null) {
            DirectoryCacheFactory.closeCache(cache);
        }
    }

    @Before
    public void setUp() {
        // Starting with no cache open keeps one test's in-memory entries from reaching another.
        closeCmdCache();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        closeCmdCache();
    }

    @Test
    public void queuedConversionsComeBackFromTheCacheDirectory() throws Exception {
        // Nothing is queued yet, so the loader returns an empty list.
        assertEquals(0, new ProcessingLoader(activity).loadInBackground().size());

        // A 300 s clip, which the 5 MB reduce-size profile below turns into a
        // MultiOutputsConversion.
        MediaMetadata clip = new MediaMetadataBuilder().setFilePath("/sdcard/clip.avi").setDurationInSecs(300)
                .setContainer("avi").setVideoCodec("mpeg4").setVideoBitrateKbps(1000)
                .setVideoResolution(new ResolutionVideo(640, 480)).setVideoFps(25f).setAudioCodec("aac")
                .setAudioBitrateKbps(128).setAudioSampleRate(44100).setAudioChannels(2).createMediaMetadata();
        String out = activity.getFilesDir().getAbsolutePath();
        ConversionProfileBuilder manual = new ConversionProfileBuilder().setProfileId(4).setType(0)
                .setContainerIdx(1).setVideoCodecIdx(0).setVideoResIdx(0).setVideoFPSIdx(0).setVideoBitrateIdx(0)
                .setAudioCodecIdx(1).setAudioSampleRateIdx(0).setAudioChannelIdx(0);
        // The first two differ only in audio mode: mode 1 with a bitrate index and mode 0 with a
        // quality index. The checks below assert which class each one yields.
        List<Conversion> queued = Arrays.asList(
                new ManualProfileCommandFactory().produceCommand(manual.setAudioModeIdx(1).setAudioBitrateIdx(4)
                        .createConversionProfile(), clip, 10000, new ResolutionVideo(1920, 1080), out, false),
                new ManualProfileCommandFactory().produceCommand(manual.setAudioModeIdx(0).setAudioQualityIdx(1)
                        .createConversionProfile(), clip, 10000, new ResolutionVideo(1920, 1080), out, false),
                new ReduceSizeProfileCommandFactory().produceCommand(new ConversionProfileBuilder().setProfileId(2)
                        .setType(0).setTargetSize(5f).setContainerIdx(0).setVideoCodecIdx(0).setAudioCodecIdx(1)
                        .setAudioModeIdx(0).setAudioQualityIdx(2).setAudioChannelIdx(1).createConversionProfile(),
                        clip, 10000, new ResolutionVideo(1920, 1080), out, false));
        assertTrue(queued.get(0) instanceof SingleConversion);
        assertTrue(queued.get(1) instanceof MultiTrialConversion);
        assertTrue(queued.get(2) instanceof MultiOutputsConversion);
        Utils.getOrCreateCommandCacheDirectory(activity).addAll(queued);

        // as the processing process sees the queue: a cache of its own over the same directory
        closeCmdCache();
        // Keying by class works only because the three conversions have different classes; three
        // entries show none was lost.
        Map<Class<?>, Conversion> read = new HashMap<>();
        for (Conversion conversion : Utils.getOrCreateCommandCacheDirectory(activity)) {
            read.put(conversion.getClass(), conversion);
        }
        assertEquals(3, read.size());
        for (Conversion conversion : queued) {
            Conversion back = read.get(conversion.getClass());
            // Each compared value is rebuilt from the files alone, inFileDurationSecs included.
            assertEquals(conversion.getTimestampMs(), back.getTimestampMs());
            assertEquals(conversion.getCommandCount(), back.getCommandCount());
            assertEquals(conversion.getFrontCommand().toString(), back.getFrontCommand().toString());
            assertEquals(conversion.getOutputFilePaths(), back.getOutputFilePaths());
            assertEquals(conversion.getFrontCommand().inFileDurationSecs, back.getFrontCommand().inFileDurationSecs);
        }

        // the Converting tab lists what the other process left in the queue
        Utils.getOrCreateCommandCacheDirectory(activity).remove(read.get(SingleConversion.class));
        closeCmdCache();
        List<Conversion> listed = new ProcessingLoader(activity).loadInBackground();
        List<Class<?>> classes = new ArrayList<>();
        for (Conversion conversion : listed) {
            classes.add(conversion.getClass());
        }
        assertEquals(2, classes.size());
        // Order is not asserted, only which classes remain.
        assertTrue(classes.containsAll(Arrays.asList(MultiTrialConversion.class, MultiOutputsConversion.class)));
    }

    @Test
    public void aBrokenQueueFileIsDiscarded() throws Exception {
        File broken = new File(activity.getFilesDir(), "cmd/broken");
        broken.getParentFile().mkdirs();
        // A file cut off inside its JSON sits in the cmd directory. The loader returns nothing and
        // deletes the file.
        Files.write(broken.toPath(), "{\"timestampMs\":".getBytes());
        assertEquals(0, new ProcessingLoader(activity).loadInBackground().size());
        assertFalse(broken.exists());
    }
}
