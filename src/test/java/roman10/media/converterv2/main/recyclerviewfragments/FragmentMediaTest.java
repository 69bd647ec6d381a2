/*
 * Drives the library's video list through the helpers and state of a FragmentMainTest instance.
 * One test works through the popup menu of a single item: play, share, convert and delete. The
 * other uses a long-press selection to share, convert, move and delete. Started intents are read
 * back from the host activity's shadow, and the conversion dialog is found by its fragment tag and
 * read from its arguments. The private action mode is read by reflection so its title and menu can
 * be driven directly. Queued work is run through library.runner after each step that posts it.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import roman10.media.converterv2.ActivityFolderBrowser;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class FragmentMediaTest {
  /**
   * Fresh folder per test; the media files, the library folder and the move destination all live
   * under it.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Borrowed for its started activity, its runner and its static list helpers; startLibrary must
   * be called before the activity or the list is used.
   */
  private final FragmentMainTest library = new FragmentMainTest();

  /**
   * Each call takes the next intent the library activity started, so the calls must follow the
   * order in which the activities were started.
   */
  private Intent nextStartedActivity() {
    return shadowOf(library.activity).getNextStartedActivity();
  }

  // the profile dialog shown for a conversion: its mode and files
  private String shownConversion() {
    DialogFragment dialog = (DialogFragment) library.activity.getSupportFragmentManager()
        .findFragmentByTag("profile_selection_dialog_fragment");
    // Packs the mode and the path list into one comparable string, e.g. "0 [/tmp/library/a.mp4]".
    String conversion = dialog.getArguments().getInt("conversion_mode") + " "
        + dialog.getArguments().getStringArrayList("file_paths");
    // Dismissed so a later conversion in the same test does not find this dialog again under the
    // same tag.
    dialog.dismiss();
    return conversion;
  }

  private void confirm() throws Exception {
    // Accepts whatever alert dialog was shown last, so call it right after the action that asks
    // for confirmation.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    library.runner.runUntilIdle(500);
  }

  @Test
  public void popupPlaysSharesConvertsAndDeletesTheItem() throws Exception {
    File video = TestMedia.video(tmp.newFolder("library"));
    FragmentMediaList videos = FragmentMainTest.tab(library.startLibrary(video.getParentFile()), 0);
    // Opens the row's popup before its click handler is called directly with position 0.
    FragmentMainTest.list(videos).getChildAt(0).findViewById(R.id.more).performClick();

    videos.onPopupMenuClick(new RoboMenuItem(R.id.action_play), 0);
    Intent play = nextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals(Uri.fromFile(video) + " video/*", play.getData() + " " + play.getType());

    videos.onPopupMenuClick(new RoboMenuItem(R.id.action_share), 0);
    // The single-item share arrives wrapped: the started intent carries the actual ACTION_SEND
    // intent in EXTRA_INTENT.
    Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND + " video/*", share.getAction() + " " + share.getType());
    assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));

    videos.onPopupMenuClick(new RoboMenuItem(R.id.action_convert), 0);
    // Lets the profile dialog fragment be added before shownConversion looks it up.
    library.runner.runUntilIdle(0);
    assertEquals("0 [" + video.getPath() + "]", shownConversion());

    videos.onPopupMenuClick(new RoboMenuItem(R.id.action_delete), 0);
    confirm();
    assertFalse(video.exists());
    // The deleted item is gone from the list as well as from disk.
    assertEquals(Collections.emptyList(), FragmentMainTest.titles(videos));
  }

  @Test
  public void selectionIsSharedConvertedMovedAndDeleted() throws Exception {
    File dir = tmp.newFolder("library");
    File video = TestMedia.video(tmp.getRoot());
    File a = FragmentMainTest.copy(video, dir, "a.mp4");
    File b = FragmentMainTest.copy(video, dir, "b.mp4");
    File dest = tmp.newFolder("dest");
    FragmentMediaList videos = FragmentMainTest.tab(library.startLibrary(dir), 0);
    // actionMode is private to FragmentMedia, the class the list fragment is checked against here,
    // so it is read by reflection.
    Field actionModeField = FragmentMedia.class.getDeclaredField("actionMode");
    actionModeField.setAccessible(true);

    // A long press starts the action mode with the pressed row selected.
    FragmentMainTest.list(videos).getChildAt(0).performLongClick();
    ActionMode actionMode = (ActionMode) actionModeField.get(videos);
    assertEquals("1 selected", actionMode.getTitle());
    actionMode.getMenu().performIdentifierAction(R.id.menu_select_all, 0);
    assertEquals("2 selected", actionMode.getTitle());

    // Unlike the popup share, the multi-file share is started directly with no wrapping intent.
    actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
    Intent share = nextStartedActivity();
    assertEquals(Intent.ACTION_SEND_MULTIPLE + " video/*", share.getAction() + " " + share.getType());
    assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)),
        share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

    actionMode.getMenu().performIdentifierAction(R.id.menu_convert, 0);
    library.runner.runUntilIdle(0);
    assertEquals("0 " + Arrays.asList(a.getPath(), b.getPath()), shownConversion());

    // the folder picker's answer moves both files
    actionMode.getMenu().performIdentifierAction(R.id.menu_move, 0);
    Intent pickFolder = nextStartedActivity();
    assertEquals(ActivityFolderBrowser.class.getName(), pickFolder.getComponent().getClassName());
    // Delivers the folder browser's answer as if the user picked dest.
    shadowOf(library.activity).receiveResult(pickFolder, Activity.RESULT_OK,
        new Intent().putExtra("FOLDER_BROWSER_SELECTED_FOLDER", dest.getPath()));
    library.runner.runUntilIdle(500);
    assertTrue(new File(dest, "a.mp4").exists() && new File(dest, "b.mp4").exists());
    assertFalse(a.exists() || b.exists());
    // The action mode has ended once the move is done.
    assertNull(actionModeField.get(videos));

    // The moved files stay listed; deleting the first row, a.mp4, leaves only b.mp4 in both the
    // list and dest.
    FragmentMainTest.list(videos).getChildAt(0).performLongClick();
    ((ActionMode) actionModeField.get(videos)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
    confirm();
    assertEquals(Collections.singletonList("b.mp4"), FragmentMainTest.titles(videos));
    assertEquals(Collections.singletonList("b.mp4"), Arrays.asList(dest.list()));
  }
}
