/*
 * Robolectric test of the Browse section, FragmentBrowseGrid, on the emulated external storage. It
 * builds a tree of media, a non-media file, folders, and a copy recorded in the media cache as
 * having crashed the scan. It then starts on Browse, refreshes, and checks the listing order and
 * the sort. It also enters virtual and real folders, watching the breadcrumb header grow, and
 * checks the conversion mode for an audio selection. open taps an entry by title using
 * FragmentMainTest's list and titles helpers, and breadcrumbSize counts the header's entries.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import roman10.P;
import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.model.MediaItemData;
import roman10.model.VirtualMediaFolder;
import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class FragmentBrowseGridTest {
  private AppRunner runner;
  private ActivityMain activity;

  /**
   * Looked up on every call rather than stored, so helpers always read whatever fragment is in
   * content_frame at that moment.
   */
  private FragmentBrowseGrid shown() {
    return (FragmentBrowseGrid) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  private void open(String title) throws Exception {
    // The title's index in the adapter is the row to click. findViewHolderForAdapterPosition only
    // finds rows that are laid out, so the entry must be on screen.
    int position = FragmentMainTest.titles(shown()).indexOf(title);
    FragmentMainTest.list(shown()).findViewHolderForAdapterPosition(position).itemView.performClick();
    runner.runUntilIdle(500);
  }

  private int breadcrumbSize() {
    // The breadcrumb trail is a separate recycler view, browse_list_header; its item count is the
    // depth shown.
    return ((RecyclerView) shown().getView().findViewById(R.id.browse_list_header)).getAdapter().getItemCount();
  }

  @Test
  public void browseListsFoldersAndMediaWalksIntoThemSortsAndConverts() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File root = Environment.getExternalStorageDirectory();
    new File(root, "sub").mkdirs();
    File video = TestMedia.video(root);
    TestMedia.audio(root);
    TestMedia.notMedia(root);
    new File(root, "a").mkdir();
    FragmentMainTest.copy(video, new File(root, "sub"), "inner.mp4");
    // the scan crashed the last time it probed this file
    File crashed = FragmentMainTest.copy(video, root, "crashed.mp4");
    // The cache row uses the copy's real path, length and modification time, so it describes the
    // file as it is on disk.
    app.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI,
        MediaItemData.mediaItemDataNoId(crashed.getPath(), "crashed", ".mp4", crashed.length(),
            crashed.lastModified(), -1, "", "", "", -1, 0, "", -1, -1, -1, -1, 1).createContentValues());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Globals.getInstance(app).updateExternalStorageStatus(app);
    runner = new AppRunner();
    activity = (ActivityMain) runner.start(new Intent(app, ActivityMain.class)
        .putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_browse));
    runner.runUntilIdle(500);
    // The refresh item rescans after the first load; the assertions below read the refreshed
    // listing.
    shadowOf(activity).clickMenuItem(R.id.menu_refresh);
    runner.runUntilIdle(500);
    // virtual folders first, then the folders; files that are not media and the crashed one are left out
    assertEquals(Arrays.asList("Video", "Audio", "a", "sub"), FragmentMainTest.titles(shown()));
    // The Video virtual folder counts 1 file: crashed.mp4 is left out, and inner.mp4 lies in sub
    // and is counted there.
    assertEquals(1, ((VirtualMediaFolder) ((MediaGridAdapter<?>) FragmentMainTest.list(shown()).getAdapter())
        .getItem(0)).getNumberOfFiles());
    // Kept as a baseline so later checks compare depths rather than depend on how many crumbs the
    // root shows.
    int rootCrumbs = breadcrumbSize();

    // Name (Z to A): the virtual folders stay on top
    shadowOf(activity).clickMenuItem(R.id.menu_sort);
    // Item 0 of the sort dialog is the order checked here, and P stores it as 0 for the browse
    // list.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(Arrays.asList("Video", "Audio", "sub", "a"), FragmentMainTest.titles(shown()));
    assertEquals(0, P.getBrowseListSortOrder(activity));

    open("Video");
    assertEquals(Collections.singletonList("pattern with tone.mp4"), FragmentMainTest.titles(shown()));
    assertEquals(rootCrumbs + 1, breadcrumbSize());

    // Back leaves the virtual folder and returns to the root listing.
    activity.onBackPressed();
    runner.runUntilIdle(500);
    open("Audio");
    // a selection in the audio folder converts to audio (mode 1)
    FragmentMainTest.list(shown()).getChildAt(0).performLongClick();
    // actionMode is a private field of FragmentMedia, read by reflection; the long click is what
    // started it.
    Field actionMode = FragmentMedia.class.getDeclaredField("actionMode");
    actionMode.setAccessible(true);
    ((ActionMode) actionMode.get(shown())).getMenu().performIdentifierAction(R.id.menu_convert, 0);
    runner.runUntilIdle(0);
    DialogFragment profiles = (DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("profile_selection_dialog_fragment");
    assertEquals(1, profiles.getArguments().getInt("conversion_mode"));
    // Dismissed so the dialog does not stay on top for the steps that follow.
    profiles.dismiss();

    activity.onBackPressed();
    runner.runUntilIdle(500);
    open("sub");
    // sub holds only inner.mp4, so its listing is a single Video virtual folder with no Audio
    // folder, one level deeper than the root.
    assertEquals(Collections.singletonList("Video"), FragmentMainTest.titles(shown()));
    assertEquals(rootCrumbs + 1, breadcrumbSize());
  }
}
