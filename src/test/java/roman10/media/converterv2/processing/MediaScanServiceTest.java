/*
 * Tests the media scan service through MediaScanServiceHandler. Before each test, the handler and
 * CrossProcessesPreferences singletons are reset by reflection, and a fresh handler is bound whose
 * listener records "completed". Scans are then started, and the test waits for that many
 * completions. Results are read from the media cache provider as a map from path to
 * "type/scan_status". The three tests cover which files a scan keeps, a registered client whose
 * every send fails, and a service crash while probing a file, which is simulated by binding a new
 * service instance and disconnecting the old connection.
 */
package roman10.media.converterv2.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.database.MediaCacheContentProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaScanServiceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Filled by the listener's onScanCompleted and counted by runUntilCompleted; scan clears it
   * before each start so counts do not carry over.
   */
  private final List<String> events = new ArrayList<>();
  private MediaScanServiceHandler handler;
  private AppRunner runner;

  /** Resets the per-process singletons, which keep the application of the test that made them. */
  public static void resetScanSingletons() throws Exception {
    // Setting each static "instance" to null makes the next mediaScanServiceHandler(app) call
    // build a new handler with this test's application.
    for (Class<?> type : Arrays.asList(MediaScanServiceHandler.class, CrossProcessesPreferences.class)) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
  }

  @Before
  public void bindHandler() throws Exception {
    resetScanSingletons();
    runner = new AppRunner();
    handler = MediaScanServiceHandler.mediaScanServiceHandler(app);
    handler.setListener(new MediaScanServiceHandler.Listener() {
      @Override public void onScanProgress(@NonNull String progress) {
      }

      @Override public void onScanCompleted() {
        events.add("completed");
      }
    });
    // Bound before the runner is run, so the service connection exists before any test sends to
    // it.
    handler.bindService(app);
    runner.runUntilIdle(0);
  }

  // path -> "type/scan_status" of the media cache rows
  private Map<String, String> cache() {
    Map<String, String> rows = new HashMap<>();
    try (Cursor c = app.getContentResolver().query(MediaCacheContentProvider.CONTENT_URI,
        new String[]{"path", "type", "scan_status"}, null, null, null)) {
      while (c.moveToNext()) {
        // A video with type 0 and status 0 maps to "0/0". put returns the earlier value, so a
        // second row for the same path fails the assert.
        String previous = rows.put(c.getString(0), c.getInt(1) + "/" + c.getInt(2));
        assertNull("one row per file", previous);
      }
    }
    return rows;
  }

  private void scan(File dir, List<String> excluded, boolean showHidden) throws Exception {
    events.clear();
    handler.startService(app, new ArrayList<>(Collections.singletonList(dir.getPath())),
        new ArrayList<>(excluded), showHidden);
    runUntilCompleted(1);
  }

  private void runUntilCompleted(int scans) throws Exception {
    long deadline = System.currentTimeMillis() + 60000;
    // Stops as soon as enough completions arrive or 60 s pass; the assert after the loop then
    // reports a shortfall as a count mismatch.
    while (Collections.frequency(events, "completed") < scans && System.currentTimeMillis() < deadline) {
      runner.runUntilIdle(50);
    }
    assertEquals("scans completed", scans, Collections.frequency(events, "completed"));
  }

  @Test
  public void scanKeepsMediaAndSkipsOtherFilesExcludedAndHiddenFolders() throws Exception {
    File dir = tmp.getRoot();
    String video = TestMedia.video(dir).getPath();
    String audio = TestMedia.audio(tmp.newFolder("sub")).getPath();
    TestMedia.notMedia(dir);
    new File(dir, "readme.txt").createNewFile();
    File excluded = TestMedia.video(tmp.newFolder("excluded"));
    File hidden = TestMedia.video(tmp.newFolder(".hidden"));

    // The video in the root gives "0/0" and the audio in sub gives "1/0"; the non-media file,
    // readme.txt, the excluded folder's video and the hidden folder's video are all absent.
    scan(dir, Collections.singletonList(excluded.getParent()), false);
    Map<String, String> expected = new HashMap<>();
    expected.put(video, "0/0");
    expected.put(audio, "1/0");
    assertEquals(expected, cache());

    // with hidden files shown, the hidden folder's file joins; the cached ones are not added again
    scan(dir, Collections.singletonList(excluded.getParent()), true);
    // The earlier two entries stay in expected, so a second row for either would fail cache()'s
    // one-row-per-file check.
    expected.put(hidden.getPath(), "0/0");
    assertEquals(expected, cache());
  }

  @Test
  public void othersGetTheScanWhenSendingToOneClientFails() throws Exception {
    // The handler's private serviceMessenger is read by reflection so the test can send to the
    // service directly.
    Field field = MediaScanServiceHandler.class.getDeclaredField("serviceMessenger");
    field.setAccessible(true);
    Messenger service = (Messenger) field.get(handler);
    // the handler registers again after a client to which each send fails
    handler.unbindService(app);
    // Registers a client whose Binder throws RemoteException on every transaction, ahead of the
    // handler's own registration.
    Message register = Message.obtain(null, MediaScanService.MSG_REGISTER_CLIENT);
    register.replyTo = new Messenger(new Binder() {
      @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        throw new RemoteException("send failed");
      }
    });
    service.send(register);
    handler.bindService(app);
    runner.runUntilIdle(0);

    // Passes only if this handler still gets exactly one completion for a scan of an empty folder.
    scan(tmp.newFolder(), Collections.<String>emptyList(), false);
  }

  // the scan process dies while it probes the file; Android gives the next binding a new service
  private ServiceController<MediaScanService> crashWhileProbing(File file) throws Exception {
    // Stores the file as the one being scanned, makes a new service the answer to the next bind of
    // MediaScanService, then disconnects the first bound connection; idling the looper lets the
    // handler react. The controller is returned so the caller can create and start the new
    // service.
    CrossProcessesPreferences.crossProcessesPreferences(app).setScanFilePath(file.getPath());
    ServiceController<MediaScanService> service = Robolectric.buildService(MediaScanService.class);
    Intent bindIntent = new Intent(app, MediaScanService.class);
    ComponentName component = new ComponentName(app, MediaScanService.class);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component,
        service.get().onBind(bindIntent));
    shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(component);
    shadowOf(Looper.getMainLooper()).idle();
    return service;
  }

  @Test
  public void probeThatCrashedTheScanIsRecordedAndSkippedWhenTheScanRestarts() throws Exception {
    File dir = tmp.getRoot();
    File crashing = TestMedia.video(dir);
    File audio = TestMedia.audio(dir);
    handler.startService(app, new ArrayList<>(Collections.singletonList(dir.getPath())),
        new ArrayList<String>(), false);
    // The scan's start intent, kept to compare with the one sent after the restart.
    Intent lostIntent = shadowOf(app).getNextStartedService();

    crashWhileProbing(crashing);
    // After one crash the file's row is "-1/1"; the second crash raises it to "-1/2".
    assertEquals(Collections.singletonMap(crashing.getPath(), "-1/1"), cache());
    // crashing on it again counts up
    ServiceController<MediaScanService> service = crashWhileProbing(crashing);
    assertEquals(Collections.singletonMap(crashing.getPath(), "-1/2"), cache());

    // the scan starts again and goes past the file
    Intent restarted = shadowOf(app).peekNextStartedService();
    assertEquals(lostIntent.getStringArrayListExtra(MediaScanService.BUNDLE_KEY_SCAN_INCLUDE_PATHS),
        restarted.getStringArrayListExtra(MediaScanService.BUNDLE_KEY_SCAN_INCLUDE_PATHS));
    // Every queued start intent, the original and each restart, is handed to the new service's
    // onStartCommand.
    service.create();
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      service.get().onStartCommand(intent, 0, 1);
    }
    // one scan for each restart
    runUntilCompleted(2);
    // The crashing file keeps its "-1/2" row and is not probed again, while the audio beside it is
    // scanned as usual.
    Map<String, String> expected = new HashMap<>();
    expected.put(crashing.getPath(), "-1/2");
    expected.put(audio.getPath(), "1/0");
    assertEquals(expected, cache());
  }
}
