/*
 * Robolectric tests of the Converted section, FragmentHistory. converted creates a temp file and
 * records it both as a history row and as a media cache row. onlyPath reads the single remaining
 * value of one column from a provider. actOnItem long-presses the row with a given path and picks
 * an item from the action mode menu that opens. The first test deletes, moves through
 * ActivityFolderBrowser, shares and opens details. The second checks that select-all covers all 12
 * items, including rows not yet on screen.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import roman10.media.converterv2.ActivityFolderBrowser;
import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.details.HistoryDetailsActivity;
import roman10.media.converterv2.main.ActivityMain;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;

@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * The id is the history row id. Both rows carry the file's absolute path: the history provider
   * in its "dest" column and the media cache in its "path" column, which onlyPath reads later.
   */
  private File converted(int id, String name) throws Exception {
    File file = tmp.newFile(name);
    app.getContentResolver().insert(ConversionHistoryContentProvider.CONTENT_URI, HistoryItemData.historyItemData(id,
        "/m/in.mp4", file.getAbsolutePath(), name, 3, "mp4", 10, 0, "h264", "320x240", 100, 25f, "aac", 128, 44100,
        2, 1, 2, 0).createContentValues());
    app.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI, MediaItemData.mediaItemDataNoId(
        file.getAbsolutePath(), name, ".mp3", 0, 1, 3, "mp3", "", "", -1, 0f, "mp3", 128, 44100, 2, 1, 0)
        .createContentValues());
    return file;
  }

  private String onlyPath(Uri uri, String column) {
    // A one-column projection makes getString(0) that column. The count check proves that exactly
    // one row is left before moveToFirst reads it.
    Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, null);
    assertEquals(1, cursor.getCount());
    cursor.moveToFirst();
    String path = cursor.getString(0);
    cursor.close();
    return path;
  }

  // a long press selects the item's row and starts the action mode, whose menu item is then picked
  private static ActionMode actOnItem(FragmentHistory fragment, String path, int menuItem) throws Exception {
    RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    // Every adapter item whose path matches is long-pressed; with the unique paths these tests
    // use, that is one row. The row must be laid out for its view holder to be found.
    for (int i = 0; i < fragment.mediaGridAdapter.getItemCount(); i++) {
      if (path.equals(((HistoryItemData) fragment.mediaGridAdapter.getItem(i)).getFilePath())) {
        list.findViewHolderForAdapterPosition(i).itemView.performLongClick();
      }
    }
    // actionMode is a private field of FragmentMedia; after the long press it holds the mode whose
    // menu is used below.
    Field actionMode = FragmentMedia.class.getDeclaredField("actionMode");
    actionMode.setAccessible(true);
    ActionMode mode = (ActionMode) actionMode.get(fragment);
    mode.getMenu().performIdentifierAction(menuItem, 0);
    // The mode is returned so a caller can finish it once the action is done.
    return mode;
  }

  @Test
  public void convertedFilesOpenAndAreDeletedMovedAndShared() throws Exception {
    // Two converted files with history ids 1 and 2; after the delete only b.mp3 should remain in
    // both providers.
    File gone = converted(1, "a.mp3");
    File moved = converted(2, "b.mp3");
    File destination = tmp.newFolder("kept");
    AppRunner runner = new AppRunner();
    ActivityMain main = (ActivityMain) runner.start(new Intent(app, ActivityMain.class)
        .putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted));
    runner.runUntilIdle(0);
    FragmentHistory fragment = (FragmentHistory) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);

    actOnItem(fragment, gone.getAbsolutePath(), R.id.menu_delete);
    ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    runner.runUntilIdle(500);
    // The file is gone from disk, and both providers are left with only b.mp3's rows.
    assertFalse(gone.exists());
    assertEquals(moved.getAbsolutePath(), onlyPath(ConversionHistoryContentProvider.CONTENT_URI, "dest"));
    assertEquals(moved.getAbsolutePath(), onlyPath(MediaCacheContentProvider.CONTENT_URI, "path"));

    // move: the folder picker's choice comes back to the list
    actOnItem(fragment, moved.getAbsolutePath(), R.id.menu_move);
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(ActivityFolderBrowser.class.getName(), request.intent.getComponent().getClassName());
    // The folder picker answers with the chosen folder in the "FOLDER_BROWSER_SELECTED_FOLDER"
    // extra.
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
        new Intent().putExtra("FOLDER_BROWSER_SELECTED_FOLDER", destination.getAbsolutePath()));
    runner.runUntilIdle(500);
    // The moved file keeps its name inside the destination folder, and both providers now point to
    // the new path.
    File target = new File(destination, "b.mp3");
    assertFalse(moved.exists());
    assertTrue(target.exists());
    assertEquals(target.getAbsolutePath(), onlyPath(ConversionHistoryContentProvider.CONTENT_URI, "dest"));
    assertEquals(target.getAbsolutePath(), onlyPath(MediaCacheContentProvider.CONTENT_URI, "path"));

    // The mode is finished after sharing so that the tap below acts outside a selection.
    actOnItem(fragment, target.getAbsolutePath(), R.id.menu_share).finish();
    Intent share = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The share intent sends the moved file's file URI as its stream.
    assertEquals(Uri.fromFile(target), share.getParcelableExtra(Intent.EXTRA_STREAM));
    runner.runUntilIdle(0);

    // out of the selection, a tap opens the conversion's details
    RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
    // Only one converted item is left, so position 0 is b.mp3.
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    assertEquals(HistoryDetailsActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void selectAllKeepsItemsScrolledIntoView() throws Exception {
    // Twelve history rows for 1.mp3 to 12.mp3, each with a real temp file but no media cache row.
    for (int i = 1; i <= 12; i++) {
      app.getContentResolver().insert(ConversionHistoryContentProvider.CONTENT_URI, HistoryItemData.historyItemData(i,
          "/m/in.mp4", tmp.newFile(i + ".mp3").getAbsolutePath(), i + ".mp3", 3, "mp4", 10, 0, "h264", "320x240", 100,
          25f, "aac", 128, 44100, 2, 1, 2, 0).createContentValues());
    }
    AppRunner runner = new AppRunner();
    ActivityMain main = (ActivityMain) runner.start(new Intent(app, ActivityMain.class)
        .putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted));
    runner.runUntilIdle(0);
    FragmentHistory fragment = (FragmentHistory) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);

    // The selection starts on 1.mp3, and select-all is picked from that action mode.
    actOnItem(fragment, new File(tmp.getRoot(), "1.mp3").getAbsolutePath(), R.id.menu_select_all);
    // the grid reads the type (from the file) of the items it shows first now
    ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).scrollToPosition(11);
    runner.runUntilIdle(0);
    // All 12 items count as selected, including those that were off screen when select-all ran.
    assertEquals(12, fragment.mediaGridAdapter.getSelectedItems().size());
  }
}
