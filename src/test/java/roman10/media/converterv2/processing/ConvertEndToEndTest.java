/*
 * Runs a conversion end to end under Robolectric. The test opens the options screen through a host
 * activity, sets the container, codec and resolution spinners, and clicks convert. It then polls
 * the history provider, the posted notifications and the "cmd" queue until the service's work
 * shows up. A progress listener on the shared VideoServiceHandler records each percent; when
 * cancelOnProgress is set, it removes the head of the queue and cancels it, which the second half
 * of the test relies on. setUp points the video directory at a temporary folder and adds the
 * listener, and tearDown undoes both.
 */
package roman10.media.converterv2.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.P;
import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.media.converterv2.options.controllers.ConvertOptionsActivity;
import roman10.utils.Globals;

/**
 * Convert from the options screen: the queue, the processing service running FFmpeg through
 * libchocolate, the progress, the history row and the output; then a second conversion cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertEndToEndTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the listener and read by the test; the list is synchronized so that adds and
     * reads do not race if the listener runs off the test thread.
     */
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    private AppRunner runner;
    private String videoDir;
    private File out;
    /**
     * Set only for the second conversion; onProgress clears it before cancelling, so later
     * progress reports do not cancel again.
     */
    private boolean cancelOnProgress;

    private final VideoServiceHandler.ProgressListener listener = new VideoServiceHandler.ProgressListener() {
        @Override
        public void onProgress(int percent, long timestamp) {
            progress.add(percent);
            if (cancelOnProgress) {
                // as the Converting tab does
                cancelOnProgress = false;
                // The queue's first member is taken as the running conversion and removed before
                // cancelOneProcessing, which is why the queue is empty at the final check.
                DirectoryCacheSet<Conversion> queue = DirectoryCacheFactory.getCache("cmd");
                Conversion running = queue.getFirstMember();
                queue.remove(running);
                VideoServiceHandler.videoServiceHandler().cancelOneProcessing(app, running);
            }
        }

        @Override
        public void onRemoveTask() {
        }
    };

    @Before
    public void setUp() throws Exception {
        // A "cmd" cache left open by an earlier test in this JVM is closed first; getCache may
        // give null, hence the check.
        DirectoryCacheSet<Conversion> cache = DirectoryCacheFactory.getCache("cmd");
        if (cache != null) {
            DirectoryCacheFactory.closeCache(cache);
        }
        out = tmp.newFolder("out");
        // The current video directory is saved for tearDown, then replaced by the temporary "out"
        // folder, so the converted file lands where the test looks for it.
        videoDir = Globals.getInstance(app).getVideoDir();
        Globals.getInstance(app).setVideoDir(out.getAbsolutePath());
        runner = new AppRunner();
        // The handler is a shared singleton, so tearDown must remove this listener or later tests
        // would receive its callbacks.
        VideoServiceHandler.videoServiceHandler().addProgressListener(listener);
    }

    @After
    public void tearDown() {
        VideoServiceHandler.videoServiceHandler().removeProgressListener(listener);
        VideoServiceHandler.videoServiceHandler().stopBgCheck();
        VideoServiceHandler.videoServiceHandler().doUnbindService();
        Globals.getInstance(app).setVideoDir(videoDir);
    }

    /**
     * A plain AppCompatActivity is started only to launch the options screen. Profile index 3 is
     * stored before the launch, and the intent that startForVideo fires is taken from the
     * application shadow and started as the screen under test.
     */
    private ConvertOptionsActivity openManual(File video) throws Exception {
        AppCompatActivity host = (AppCompatActivity) runner.start(new Intent(app, AppCompatActivity.class));
        P.setSelectedProfileIndex(app, 3);
        ConvertOptionsActivity.startForVideo(host, new ArrayList<>(Collections.singletonList(video.getAbsolutePath())));
        ConvertOptionsActivity activity = (ConvertOptionsActivity) runner.start(shadowOf(app).getNextStartedActivity());
        runner.runUntilIdle(200);
        return activity;
    }

    private void select(ConvertOptionsActivity activity, int spinnerId, int position) throws Exception {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        runner.runUntilIdle(200);
    }

    /**
     * Converts with the options shown. The processing service runs in a process of its own, with its
     * own copy of the queue: once the options screen has queued the conversion and closed, the
     * queue this process holds is dropped before the service starts.
     */
    private void convert(final ConvertOptionsActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_convert);
        // Waits up to 60 s for the options screen to finish after the menu click, idling the main
        // looper every 10 ms; the assert fails the test once the deadline passes.
        long deadline = System.currentTimeMillis() + 60000L;
        while (!activity.isFinishing()) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DirectoryCacheFactory.closeCache(DirectoryCacheFactory.<Conversion>getCache("cmd"));
    }

    /**
     * Advances the runner until the condition holds, failing after 120 s; one last
     * runUntilIdle(300) runs before the caller's asserts.
     */
    private void runUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 120000L;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline);
            runner.runUntilIdle(0);
        }
        runner.runUntilIdle(300);
    }

    private List<String[]> history() {
        List<String[]> rows = new ArrayList<>();
        // Returns src, dest and status of every history row in the provider's order;
        // try-with-resources closes the cursor even if an assert-free read throws.
        try (Cursor cursor = app.getContentResolver().query(ConversionHistoryContentProvider.CONTENT_URI,
                new String[]{"src", "dest", "status"}, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        }
        return rows;
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a notification with no title into "null" rather than failing.
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    @Test
    public void convertsToTheChosenFormatKeepsHistoryAndCancels() throws Exception {
        final File video = TestMedia.video(tmp.getRoot());
        ConvertOptionsActivity activity = openManual(video);
        // Positions 1, 0 and 2 give MP4, H.264 and, as checked below, a 320x240 output.
        select(activity, R.id.convert_options_container_format_spinner, 1);
        select(activity, R.id.convert_options_encoding_format_spinner, 0);
        select(activity, R.id.convert_options_resolution_spinner, 2);
        assertEquals("MP4", ((Spinner) activity.findViewById(R.id.convert_options_container_format_spinner)).getSelectedItem());
        assertEquals("H.264", ((Spinner) activity.findViewById(R.id.convert_options_encoding_format_spinner)).getSelectedItem());

        convert(activity);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One history row means the first conversion has been recorded.
                return history().size() == 1;
            }
        });
        String[] row = history().get(0);
        // The output takes the input's base name with the .mp4 extension inside the redirected
        // folder; the row is source, destination and status "1".
        File output = new File(out, "pattern with tone.mp4");
        assertEquals(Arrays.asList(video.getAbsolutePath(), output.getAbsolutePath(), "1"), Arrays.asList(row));
        MediaMetadata converted = MediaMetadataExtractor.extract(output.getAbsolutePath());
        assertTrue(converted.container, converted.container.contains("mp4"));
        assertEquals("h264", converted.videoCodec);
        assertEquals("320x240", converted.videoResolution.toString());
        assertEquals("aac", converted.audioCodec);
        assertEquals(3, converted.durationInSecs);
        assertFalse(progress.isEmpty());
        assertTrue(notificationTitles().contains("Conversion finished"));
        assertTrue(DirectoryCacheFactory.getCache("cmd").isEmpty());

        // a second, longer conversion (to 1280x720 H.264) is cancelled once it reports progress
        File longVideo = new File(tmp.getRoot(), "long.mp4");
        // Needs an ffmpeg executable on the PATH: start throws if it is missing, and a nonzero
        // exit fails the assert below. The 60 s input gives the cancel time to land
        // mid-conversion.
        Process ffmpeg = new ProcessBuilder(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=60:size=320x240:rate=25", "-c:v", "mpeg4",
                longVideo.getAbsolutePath())).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Cleared so the check after the cancel counts only the second conversion's reports.
        progress.clear();
        cancelOnProgress = true;
        ConvertOptionsActivity second = openManual(longVideo);
        select(second, R.id.convert_options_container_format_spinner, 1);
        select(second, R.id.convert_options_encoding_format_spinner, 0);
        select(second, R.id.convert_options_resolution_spinner, 9);
        convert(second);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notificationTitles().contains("Conversion cancelled");
            }
        });
        assertFalse(progress.isEmpty());
        // The cancelled conversion leaves no output and adds no history row, so the count stays at
        // the first conversion's one row.
        assertFalse(new File(out, "long.mp4").exists());
        assertEquals(1, history().size());
        assertTrue(DirectoryCacheFactory.getCache("cmd").isEmpty());
    }
}
