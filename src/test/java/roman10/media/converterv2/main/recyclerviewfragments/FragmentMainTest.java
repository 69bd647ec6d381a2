/*
 * Robolectric tests of the Library section, FragmentMain, plus static helpers that
 * FragmentBrowseGridTest also uses. startLibrary resets the scan singletons, mounts storage, makes
 * one folder the only included folder, launches the app and waits for the scan. tab, list and
 * titles reach a tab's recycler view and read the adapter's titles in order; copy duplicates a
 * file under a new name. The tests check that the scan fills both tabs and sizes the video
 * thumbnail to its view, and that search filters the list while sort reorders it.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import roman10.P;
import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.processing.MediaScanServiceTest;
import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by startLibrary and used by the tests afterwards.
   */
  AppRunner runner;
  ActivityMain activity;

  /**
   * Starts the app on the Library with the folder as the one included folder; its scan runs.
   * The storage is mounted.
   */
  FragmentMain startLibrary(File folder) throws Exception {
    // Resets MediaScanServiceTest's scan singletons before each start.
    MediaScanServiceTest.resetScanSingletons();
    Application app = RuntimeEnvironment.getApplication();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Globals.getInstance(app).updateExternalStorageStatus(app);
    // The given folder becomes the only included folder, so the scan covers just its files.
    P.setIncludedFolders(app, Collections.singleton(folder.getPath()));
    runner = new AppRunner();
    // Starts with the runner's launcher intent, as a normal launch would, which opens the Library.
    activity = (ActivityMain) runner.start(runner.launcherIntent());
    runner.runUntilIdle(1000);
    return (FragmentMain) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** The video tab (0) or the audio tab (1). */
  static FragmentMediaList tab(FragmentMain fragmentMain, int position) {
    // Takes the child fragment at that index in the list the child fragment manager returns.
    return (FragmentMediaList) fragmentMain.getChildFragmentManager().getFragments().get(position);
  }

  static RecyclerView list(Fragment fragment) {
    return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view);
  }

  static List<String> titles(Fragment fragment) {
    MediaGridAdapter<?> adapter = (MediaGridAdapter<?>) list(fragment).getAdapter();
    List<String> titles = new ArrayList<>();
    // Titles are collected in adapter order, so a list comparison checks the ordering as well as
    // the contents.
    for (int i = 0; i < adapter.getItemCount(); i++) {
      titles.add(adapter.getItem(i).getTitleString());
    }
    return titles;
  }

  static File copy(File file, File dir, String name) throws Exception {
    // Files.copy without options throws if the target already exists; the returned path is that of
    // the new copy.
    return Files.copy(file.toPath(), new File(dir, name).toPath()).toFile();
  }

  @Test
  public void scanFillsTheVideoAndAudioTabsWithThumbnails() throws Exception {
    File dir = tmp.getRoot();
    TestMedia.video(dir);
    TestMedia.audio(dir);
    // The non-media file must show up in neither tab.
    TestMedia.notMedia(dir);

    FragmentMain fragmentMain = startLibrary(dir);
    assertEquals(Collections.singletonList("pattern with tone.mp4"), titles(tab(fragmentMain, 0)));
    assertEquals(Collections.singletonList("tone.mp3"), titles(tab(fragmentMain, 1)));

    // the video's thumbnail: a frame taken by the native thumb library, cropped to the item
    ImageView screenshot = (ImageView) list(tab(fragmentMain, 0)).getChildAt(0).findViewById(R.id.screenshot);
    // Polls for up to 20 seconds until the image view holds a TransitionDrawable, that is, until
    // the loaded image has been set.
    for (long deadline = System.currentTimeMillis() + 20000;
         !(screenshot.getDrawable() instanceof TransitionDrawable) && System.currentTimeMillis() < deadline; ) {
      runner.runUntilIdle(100);
    }
    // Layer 1 of the transition is the loaded image it fades to.
    Drawable thumbnail = ((TransitionDrawable) screenshot.getDrawable()).getDrawable(1);
    Bitmap bitmap = ((GlideBitmapDrawable) thumbnail).getBitmap();
    // Both sizes are compared as one "WxH" string, so a failure shows both dimensions together.
    assertEquals(screenshot.getWidth() + "x" + screenshot.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
  }

  @Test
  public void searchNarrowsTheListAndSortReordersIt() throws Exception {
    File dir = tmp.newFolder("library");
    // The source video stays in the temp root, outside the included folder, so only the three
    // copies are scanned; they differ only by name.
    File video = TestMedia.video(tmp.getRoot());
    copy(video, dir, "b clip.mp4");
    copy(video, dir, "a clip.mp4");
    copy(video, dir, "c other.mp4");

    FragmentMain fragmentMain = startLibrary(dir);
    FragmentMediaList videos = tab(fragmentMain, 0);
    // The default order is by name from A to Z.
    assertEquals(Arrays.asList("a clip.mp4", "b clip.mp4", "c other.mp4"), titles(videos));

    SearchView searchView = (SearchView) ((Toolbar) fragmentMain.getView().findViewById(R.id.toolbar))
        .getMenu().findItem(R.id.menu_search).getActionView();
    // The upper-case query still matches "a clip" and "b clip", so the search ignores case; false
    // sets the query without submitting it.
    searchView.setQuery("CLIP", false);
    runner.runUntilIdle(0);
    assertEquals(Arrays.asList("a clip.mp4", "b clip.mp4"), titles(videos));

    // Name (Z to A)
    shadowOf(activity).clickMenuItem(R.id.menu_sort);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    runner.runUntilIdle(0);
    // The chosen sort applies to the filtered list, and P stores it as 0 for the video list.
    assertEquals(Arrays.asList("b clip.mp4", "a clip.mp4"), titles(videos));
    assertEquals(0, P.getVideoListSortOrder(activity));

    // the whole list comes back in the chosen order
    searchView.setQuery("", false);
    runner.runUntilIdle(0);
    // Clearing the query brings back "c other.mp4", and the whole list keeps the Z to A order.
    assertEquals(Arrays.asList("c other.mp4", "b clip.mp4", "a clip.mp4"), titles(videos));
  }
}
