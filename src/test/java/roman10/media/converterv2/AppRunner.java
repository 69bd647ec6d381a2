package roman10.media.converterv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.media.converterv2.processing.VideoServiceHandler;

/**
 * Plays Android's part for the app under Robolectric where Robolectric does not: it starts
 * activities from intents and follows the activities they start, creates the app's services
 * (those of the manifest) with {@link Robolectric#buildService}, hands their binders to
 * bindings, delivers the intents started for them, brings the activity below back when the
 * shown one finishes, and lets the main looper's clock follow the real time. It holds no app logic.
 */
public final class AppRunner {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Keyed by the manifest class name. createdServices marks those already created, so create()
   * runs once per service.
   */
  private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
  private final Set<String> createdServices = new HashSet<>();
  private ActivityController<? extends Activity> shown;
  /**
   * Activities that were not finishing when another started; the top one is shown again when the
   * current one finishes.
   */
  private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
  /**
   * Raised for each delivered start, so the first onStartCommand gets id 1.
   */
  private int startId;
  /**
   * The main looper's clock is moved on by the real time passed since this tick.
   */
  private long lastTick = System.currentTimeMillis();

  public AppRunner() throws Exception {
    // as on a device, unbinding does not call onServiceDisconnected (only a crashed service does)
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    ServiceInfo[] serviceInfos = app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
    for (ServiceInfo serviceInfo : serviceInfos) {
      Intent intent = new Intent().setClassName(app, serviceInfo.name);
      ServiceController<? extends Service> controller =
          Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class), intent);
      services.put(serviceInfo.name, controller);
      // a binding gets the service's binder; the service itself is created when it is started
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
          new ComponentName(app, serviceInfo.name), controller.get().onBind(intent));
    }
    // the device's media store, which Robolectric lacks: the app tells it of the files it deletes, moves, renames
    Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
  }

  /** Takes the app's media store updates and keeps nothing. */
  public static final class MediaStoreStandIn extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /** The intent the launcher sends when the user taps the app's icon. */
  public Intent launcherIntent() {
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  /**
   * Starts the activity of the intent, then each activity started in turn (an activity that
   * finished is stopped and destroyed), and returns the one left showing.
   */
  public Activity start(Intent intent) throws Exception {
    while (intent != null) {
      ActivityController<? extends Activity> previous = shown;
      // The intent must name its component; an implicit intent has none and fails here.
      shown = Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
      if (previous != null) {
        previous.pause().stop();
        // A finishing activity is destroyed. Any other is kept below, so returnFromFinished can
        // bring it back.
        if (previous.get().isFinishing()) {
          previous.destroy();
        } else {
          below.push(previous);
        }
      }
      // Work posted during setup runs before the next started activity is read. That activity may
      // itself come from it.
      runUntilIdle(0);
      // Null when nothing more was started, which ends the loop.
      intent = shadowOf(app).getNextStartedActivity();
    }
    return shown.get();
  }

  /** Hands the intent to the shown activity, as a notification tap does with SINGLE_TOP. */
  public void newIntent(Intent intent) {
    shown.newIntent(intent);
  }

  /**
   * Runs the main looper, the started services and the app's background work until nothing
   * has happened for quietMillis (at most two minutes).
   */
  public void runUntilIdle(long quietMillis) throws InterruptedException {
    ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    // Past two minutes the method just returns; it does not fail the test.
    long deadline = System.currentTimeMillis() + 120000L;
    long quietSince = System.currentTimeMillis();
    do {
      boolean busy = !mainLooper.isIdle();
      busy |= deliverStartedServices();
      busy |= backgroundWorkRunning();
      busy |= returnFromFinished();
      long now = System.currentTimeMillis();
      // Delayed posts on the main looper fire on their real schedule. lastTick carries across
      // calls, so time spent between calls is counted too.
      mainLooper.idleFor(Duration.ofMillis(now - lastTick));
      lastTick = now;
      if (busy) {
        quietSince = now;
      } else if (now - quietSince >= quietMillis) {
        return;
      } else {
        // Gives background threads time to run before checking again.
        Thread.sleep(20);
      }
    } while (System.currentTimeMillis() < deadline);
  }

  /**
   * Ends the app's process as far as a test run needs: the tests share one JVM, so the queue
   * check, the binding to the processing service and the open conversion queue (bound to this
   * test's files folder) would outlive it.
   */
  public static void endProcess() {
    VideoServiceHandler.videoServiceHandler().stopBgCheck();
    VideoServiceHandler.videoServiceHandler().doUnbindService();
    DirectoryCacheSet<?> queue = DirectoryCacheFactory.getCache("cmd");
    // Null when no conversion queue was opened in this test.
    if (queue != null) {
      DirectoryCacheFactory.closeCache(queue);
    }
  }

  // the shown activity finished: it is destroyed and the one below it shows again
  private boolean returnFromFinished() {
    // With nothing below, a finishing activity stays shown, as the launched one does.
    if (shown == null || !shown.get().isFinishing() || below.isEmpty()) {
      return false;
    }
    shown.pause().stop().destroy();
    shown = below.pop().restart().resume();
    return true;
  }

  private boolean deliverStartedServices() {
    boolean delivered = false;
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      String name = intent.getComponent().getClassName();
      // Null for a service the manifest does not list, which then fails below.
      ServiceController<? extends Service> controller = services.get(name);
      // As on a device, the service is created only on its first start; later starts only reach
      // onStartCommand.
      if (createdServices.add(name)) {
        controller.create();
      }
      controller.get().onStartCommand(intent, 0, ++startId);
      delivered = true;
    }
    return delivered;
  }

  // an IntentService handling an intent, a loader or task, or Glide (its fifo pool) at work
  private static boolean backgroundWorkRunning() {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      String name = thread.getName();
      if ((name.startsWith("IntentService[") || name.contains("AsyncTask") || name.startsWith("fifo-pool-thread"))
          && thread.getState() == Thread.State.RUNNABLE) {
        return true;
      }
    }
    return false;
  }
}
