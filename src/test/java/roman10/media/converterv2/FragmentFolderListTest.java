/*
 * Checks the excluded-folders screen reached from the main drawer: a folder chosen in the picker
 * joins the excluded set and the list, and the row's remove button takes it out again. Each change
 * must also empty the media cache and reset the last scan time. So before each step a scanned file
 * and a scan time are put in place, and afterwards they are asserted gone.
 */
package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import roman10.P;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.ActivityMain;
import roman10.model.MediaItemData;

@RunWith(RobolectricTestRunner.class)
public class FragmentFolderListTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Puts one media row into the cache provider and a nonzero last scan time, so that clearing them
   * can be observed.
   */
  private void cacheAMediaFileScannedBefore() {
    app.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI, MediaItemData.mediaItemDataNoId(
        "/m/a.mp4", "a", ".mp4", 10, 1, 1000, "mp4", "h264", "320x240", 100, 25f, "aac", 128, 44100, 2, 0, 0)
        .createContentValues());
    P.setLastScanTimeMillis(app, 1234L);
  }

  /**
   * The cache counts as cleared only if the provider returns no rows and the scan time is back to
   * 0.
   */
  private void assertMediaCacheCleared() {
    Cursor cursor = app.getContentResolver().query(MediaCacheContentProvider.CONTENT_URI, null, null, null, null);
    assertEquals(0, cursor.getCount());
    cursor.close();
    assertEquals(0L, P.getLastScanTimeMillis(app));
  }

  @Test
  public void excludedFolderIsAddedThroughThePickerAndRemoved() throws Exception {
    AppRunner runner = new AppRunner();
    Activity main = runner.start(new Intent(app, ActivityMain.class));
    ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
        .performIdentifierAction(R.id.drawer_item_excluded_folders, 0);
    // Lets the fragment change caused by the drawer action finish before the content frame is
    // read.
    runner.runUntilIdle(0);
    ListFragment fragment = (ListFragment) ((ActivityMain) main).getSupportFragmentManager()
        .findFragmentById(R.id.content_frame);
    assertEquals("Excluded folders", ((ActivityMain) main).getSupportActionBar().getTitle());
    cacheAMediaFileScannedBefore();

    // the menu opens the folder picker, whose choice comes back to the list
    shadowOf(main).clickMenuItem(R.id.menu_new_folder);
    // The menu starts the picker for a result; the folder is read from the picker's own result
    // rather than assumed.
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    Activity picker = runner.start(request.intent);
    picker.findViewById(R.id.folder_browser_select).performClick();
    String folder = shadowOf(picker).getResultIntent().getStringExtra("FOLDER_BROWSER_SELECTED_FOLDER");
    // Hands the picker's result back to the main activity as Android would, which is the path by
    // which the list adds the folder.
    shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

    assertEquals(Collections.singleton(folder), P.getExcludedFolders(app));
    // Excluding a folder leaves the included set empty.
    assertTrue(P.getIncludedFolders(app).isEmpty());
    ListView list = fragment.getListView();
    assertEquals(1, list.getAdapter().getCount());
    assertMediaCacheCleared();

    // each row removes its folder
    cacheAMediaFileScannedBefore();
    // Builds the view of row 0 and clicks its remove button.
    list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
    assertTrue(P.getExcludedFolders(app).isEmpty());
    assertEquals(0, list.getAdapter().getCount());
    assertMediaCacheCleared();
  }
}
