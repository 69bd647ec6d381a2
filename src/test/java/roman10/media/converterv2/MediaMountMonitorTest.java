/*
 * Checks that the receiver the manifest declares for storage broadcasts updates the storage flag
 * in Globals: a mounted broadcast sets it and a removed broadcast clears it. The broadcast helper
 * resolves each broadcast through the package manager and delivers it by hand.
 */
package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class MediaMountMonitorTest {

  // Android hands a storage broadcast (a file:// uri) to the receivers the manifest declares for it.
  // (Robolectric's own delivery drops the manifest filter's data scheme, so it is done here.)
  private static void broadcast(Application app, String action, String state) throws Exception {
    // Sets the state Environment reports before the receiver runs, so the state matches the action
    // sent.
    ShadowEnvironment.setExternalStorageState(state);
    Intent intent = new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory()));
    List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
    assertEquals(1, receivers.size());
    ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
  }

  @Test
  public void storageMountedAndRemovedReachGlobals() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Globals globals = Globals.getInstance(app);

    broadcast(app, Intent.ACTION_MEDIA_MOUNTED, Environment.MEDIA_MOUNTED);
    assertTrue(globals.mIfStorageAvailable);
    broadcast(app, Intent.ACTION_MEDIA_REMOVED, Environment.MEDIA_REMOVED);
    assertFalse(globals.mIfStorageAvailable);
  }
}
