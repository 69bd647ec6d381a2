/*
 * Runs VideoProcessingRunnable directly on the test thread. convert builds an FFmpeg Command,
 * queues it as a SingleConversion in the command cache directory, calls run, and returns the
 * single status reported through notifyStatus. The Callback inner class records statuses and
 * progress ratios. When stopOnProgress is set, it cancels the current task from a new thread at
 * the first progress report. The tests cover success with progress, the failure and stop codes, a
 * queued conversion with nothing to run, and the notifications posted after failures and a
 * success.
 */
package roman10.media.converterv2.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;
import ixlevel.utils.resource.FileUtils;

import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessingRunnableTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private File video;
  private VideoProcessingRunnable runnable;
  private final List<Integer> statuses = new ArrayList<>();
  private final List<Float> progress = new ArrayList<>();
  /**
   * Also makes convert add -re so the conversion lasts long enough to be stopped.
   */
  private boolean stopOnProgress;

  @Before
  public void setUp() throws Exception {
    video = TestMedia.video(tmp.getRoot());
    // the service's process starts without the queue's cache: the runnable opens it
    DirectoryCacheSet<Conversion> cache = DirectoryCacheFactory.getCache("cmd");
    if (cache != null) {
      cache.clear();
      DirectoryCacheFactory.closeCache(cache);
    }
  }

  @Test
  public void convertsAVideoAndReportsProgress() throws Exception {
    File out = new File(tmp.getRoot(), "small copy.mp4");

    // Options are read as name/value pairs: "-c:v mpeg4", "-s 80x60", "-c:a aac".
    assertEquals(0, convert(video, out, "-c:v", "mpeg4", "-s", "80x60", "-c:a", "aac"));
    assertTrue(out.length() > 0);
    // 75 frames in all: the last report is the whole video
    assertFalse(progress.isEmpty());
    assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
    // The finished conversion has been taken off the queue.
    assertTrue(Utils.getOrCreateCommandCacheDirectory(context).isEmpty());
  }

  @Test
  public void endsWithFfmpegsCodeOnFailureAnd111WhenStopped() throws Exception {
    // with debugging on, ffmpeg's log goes to debug_jni_remote.txt
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_debug", true).commit();
    File out = new File(tmp.getRoot(), "out.mp4");
    // A non-media input makes ffmpeg end with code 1, and no output file is left.
    assertEquals(1, convert(TestMedia.notMedia(tmp.getRoot()), out, "-c:v", "mpeg4"));
    assertFalse(out.exists());
    assertTrue(FileUtils.readAll(context.getFileStreamPath("debug_jni_remote.txt"))
        .contains("Invalid data found when processing input"));

    // -re reads the input at its own speed, so the conversion takes 3 s unless stopped
    stopOnProgress = true;
    long start = System.currentTimeMillis();
    // 111 is the status of a stopped conversion; finishing under 2900 ms shows it stopped before
    // the 3 s input was read.
    assertEquals(111, convert(video, out, "-c:v", "mpeg4"));
    assertTrue(System.currentTimeMillis() - start < 2900);
    assertFalse(out.exists());

    // the next conversion runs as usual
    stopOnProgress = false;
    assertEquals(0, convert(video, out, "-c:v", "mpeg4"));
    assertTrue(out.exists());
  }

  @Test
  public void aQueuedConversionWithNoCommandLeftGivesWayToTheNext() throws Exception {
    new VideoProcessingRunnable(context, new Callback());
    // This MultiOutputsConversion has no Command added and is queued ahead of the one convert
    // adds.
    Utils.getOrCreateCommandCacheDirectory(context).add(new MultiOutputsConversion(video.getAbsolutePath(),
        false, "mp4", "mpeg4", "80x60", 25, "aac", 44100, 1));
    Thread.sleep(10);
    // a runnable that spins on the empty conversion is stopped after 30 s
    Timer watchdog = new Timer(true);
    watchdog.schedule(new TimerTask() {
      @Override public void run() {
        runnable.stop();
      }
    }, 30000);
    // Status 0 means the conversion behind the empty one ran, and both entries have left the
    // queue.
    assertEquals(0, convert(video, new File(tmp.getRoot(), "out.mp4"), "-c:v", "mpeg4"));
    watchdog.cancel();
    assertTrue(Utils.getOrCreateCommandCacheDirectory(context).isEmpty());
  }

  @Test
  public void statusNotificationsOfFailuresAndAFollowingSuccess() throws Exception {
    // The notification helper singleton is reset so it is rebuilt with this test's context.
    Field helper = VideoProcessingNotificationHelper.class.getDeclaredField("instance");
    helper.setAccessible(true);
    helper.set(null, null);
    File out = new File(tmp.getRoot(), "out.mp4");
    // the debug report of a failure with a storage volume that is not mounted
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_debug", true).commit();
    assertEquals(1, convert(TestMedia.notMedia(tmp.getRoot()), out, "-c:v", "mpeg4"));

    // without debugging a failure asks to turn it on; the success after it does not
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_debug", false).commit();
    assertEquals(1, convert(TestMedia.notMedia(tmp.getRoot()), out, "-c:v", "mpeg4"));
    assertEquals(0, convert(video, out, "-c:v", "mpeg4"));
    // Notification id 201 holds the latest status; after the earlier failure, the success carries
    // no big text.
    Notification success = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotification(201);
    assertNull(success.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
  }

  /** Queues one conversion as the app does and runs it the way VideoProcessingService does. */
  private int convert(File in, File out, String... options) throws Exception {
    Command command = new Command(1, 1);
    if (stopOnProgress) {
      // -re takes no value and comes before -i so that it applies to the input.
      command.addArgument("-re", null);
    }
    command.addArgument("-i", in.getAbsolutePath());
    // Options go in pairs; an odd count throws ArrayIndexOutOfBoundsException at options[i + 1].
    for (int i = 0; i < options.length; i += 2) {
      command.addArgument(options[i], options[i + 1]);
    }
    command.addArgument(out.getAbsolutePath(), null);
    // These match TestMedia.video: 3 s at 25 fps, or 75 frames.
    command.inFileDurationSecs = 3;
    command.inVideoFps = 25;

    statuses.clear();
    progress.clear();
    runnable = new VideoProcessingRunnable(context, new Callback());
    Utils.getOrCreateCommandCacheDirectory(context).add(
        new SingleConversion(command, false, "mp4", "mpeg4", "80x60", 25, "aac", 44100, 1));
    runnable.run();
    // Exactly one notifyStatus call is expected per run.
    assertEquals(1, statuses.size());
    return statuses.get(0);
  }

  private class Callback implements VideoProcessingRunnable.Callback {
    @Override
    public void beforeProcessTerminated() {
    }

    @Override
    public void onOneCommandCompleted() {
    }

    @Override
    public void onAllCommandsCompleted() {
    }

    @Override
    public void onProgressUpdate(float progressRatio, long timeMills) {
      progress.add(progressRatio);
      // Only the first report starts a cancel, so later reports during the stop start no more
      // threads.
      if (stopOnProgress && progress.size() == 1) {
        // the service stops the conversion from its own thread
        new Thread(new Runnable() {
          @Override
          public void run() {
            runnable.cancelCurrentTask();
          }
        }).start();
      }
    }

    @Override
    public void notifyStatus(int status, Conversion conversion, Command command,
                             boolean critical, long duration) {
      statuses.add(status);
    }
  }
}
