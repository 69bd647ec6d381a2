/*
 * Checks that the launcher icon starts the splash activity, which hands over to the main screen
 * showing the library with its Video and Audio tabs.
 */
package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentMain;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  @After
  public void tearDown() {
    // Stops the queue check, the service binding and the open conversion queue, which would
    // otherwise outlast this test in the shared JVM.
    AppRunner.endProcess();
  }

  @Test
  public void launcherIconStartsTheMainScreenOnTheLibrary() throws Exception {
    AppRunner runner = new AppRunner();
    Intent launcherIntent = runner.launcherIntent();
    assertEquals(SplashActivity.class.getName(), launcherIntent.getComponent().getClassName());

    // runner.start follows the activity the splash starts, so the one returned is the activity
    // left showing.
    Activity activity = runner.start(launcherIntent);
    assertTrue(activity instanceof ActivityMain);
    ActivityMain main = (ActivityMain) activity;
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMain);
    assertEquals("Library", main.getSupportActionBar().getTitle());
    TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
    assertEquals("Video", tabs.getTabAt(0).getText());
    assertEquals("Audio", tabs.getTabAt(1).getText());
  }
}
