/*
 * Drives the folder picker: a Clips folder holding one sub-folder is made under the external root.
 * The test taps Clips, waits for the listing, taps select, and checks that the picker returns
 * RESULT_OK with the absolute path of Clips.
 */
package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class ActivityFolderBrowserTest {

  /**
   * Builds each row's view through the adapter to read its text, clicks the first row equal to the
   * name, and fails the test if none matches.
   */
  static void clickFolder(ListView list, String name) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (name.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
        list.performItemClick(null, i, i);
        return;
      }
    }
    throw new AssertionError("no folder " + name);
  }

  @Test
  public void walksIntoAFolderAndReturnsIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Updates the storage state before mExternalRootDir is read to place the folders.
    Globals.getInstance(app).updateExternalStorageStatus(app);
    File clips = new File(Globals.getInstance(app).mExternalRootDir, "Clips");
    new File(clips, "2017").mkdirs();

    AppRunner runner = new AppRunner();
    Activity picker = runner.start(new Intent(app, ActivityFolderBrowser.class));
    ListView list = (ListView) picker.findViewById(R.id.folder_browser_list);
    clickFolder(list, "Clips");
    // Waits for half a second with nothing happening, so the sub-folder listing has been shown
    // before the count is checked.
    runner.runUntilIdle(500);
    // the sub-folders of Clips are listed now
    assertEquals(1, list.getAdapter().getCount());
    picker.findViewById(R.id.folder_browser_select).performClick();

    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertEquals(clips.getAbsolutePath(),
        shadowOf(picker).getResultIntent().getStringExtra("FOLDER_BROWSER_SELECTED_FOLDER"));
  }
}
