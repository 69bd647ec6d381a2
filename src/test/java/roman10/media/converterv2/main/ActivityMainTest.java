/*
 * Robolectric tests of ActivityMain, each driven through its own AppRunner. A test starts the
 * activity with an intent that may carry the MAIN_ACTIVITY_INIT_TAB extra naming a drawer item.
 * assertSection then checks that the fragment in R.id.content_frame, the action bar title and the
 * checked drawer item all agree on one section. The tests cover a second intent reaching the
 * running activity, picking every drawer entry, DataListener delivery of provider rows and later
 * changes, and a conversion resumed from a queue kept on disk. tearDown calls AppRunner.endProcess
 * after every test.
 */
package roman10.media.converterv2.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentBrowseGrid;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentHistory;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentMain;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentProcessing;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.media.converterv2.processing.VideoProcessingService;
import roman10.media.converterv2.processing.VideoServiceHandler;
import roman10.model.MediaKey;
import roman10.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

  /**
   * JUnit runs this after every test, whether it passed or failed.
   */
  @After
  public void tearDown() {
    AppRunner.endProcess();
  }

  /**
   * Explicit intent for ActivityMain on the Robolectric application; callers add the init-tab
   * extra when they need a section other than the default.
   */
  private static Intent mainIntent() {
    return new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
  }

  /**
   * The drawer sections are swapped into content_frame, so the fragment found there is the section
   * on screen; if none is there, assertSection fails with a NullPointerException.
   */
  private static Fragment shown(ActivityMain activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /**
   * One section is correct only when all three of these match at once: fragment class, action bar
   * title and the checked item in the drawer menu.
   */
  private static void assertSection(ActivityMain activity, Class<?> fragmentClass, String title, int drawerItem) {
    assertEquals(fragmentClass, shown(activity).getClass());
    assertEquals(title, activity.getSupportActionBar().getTitle());
    NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
    assertTrue(navigationView.getMenu().findItem(drawerItem).isChecked());
  }

  @Test
  public void notificationExtraOpensConvertedAndConverting() throws Exception {
    AppRunner runner = new AppRunner();
    ActivityMain activity = (ActivityMain) runner.start(
        mainIntent().putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted));
    // The init-tab extra on the starting intent picks Converted instead of the default Library.
    assertSection(activity, FragmentHistory.class, "Converted", R.id.drawer_item_converted);

    // a later notification tap reaches the running activity (SINGLE_TOP)
    runner.newIntent(mainIntent().putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converting));
    // The assertion uses the same activity reference, so the section must change inside the
    // running instance, and it must be in place once the runner has gone idle.
    runner.runUntilIdle(0);
    assertSection(activity, FragmentProcessing.class, "Converting", R.id.drawer_item_converting);
  }

  @Test
  public void eachDrawerSectionOpensWhenPicked() throws Exception {
    AppRunner runner = new AppRunner();
    // With no init-tab extra the activity opens on Library, which the first assertSection checks.
    ActivityMain activity = (ActivityMain) runner.start(mainIntent());
    assertSection(activity, FragmentMain.class, "Library", R.id.drawer_item_library);
    NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation_view);

    // The three arrays below are parallel by index: i=0 picks drawer_item_browse and expects
    // FragmentBrowseGrid titled "Browse". Library comes last, so the loop also checks the way back
    // to the section it started on.
    int[] items = {R.id.drawer_item_browse, R.id.drawer_item_converted, R.id.drawer_item_converting,
        R.id.drawer_item_library};
    Class<?>[] fragments = {FragmentBrowseGrid.class, FragmentHistory.class, FragmentProcessing.class,
        FragmentMain.class};
    String[] titles = {"Browse", "Converted", "Converting", "Library"};
    for (int i = 0; i < items.length; i++) {
      // Calling performIdentifierAction with flags 0 acts like a tap on that drawer entry.
      navigationView.getMenu().performIdentifierAction(items[i], 0);
      runner.runUntilIdle(0);
      assertSection(activity, fragments[i], titles[i], items[i]);
    }
  }

  @Test
  public void listenersGetTheProvidersRowsAndTheirChanges() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // The media row is inserted before the activity starts, so it is already part of the first
    // data the activity loads.
    resolver.insert(MediaCacheContentProvider.CONTENT_URI, MediaItemData.mediaItemDataNoId("/m/a.mp4", "a", ".mp4",
        10, 1, 1000, "mp4", "h264", "320x240", 100, 25f, "aac", 128, 44100, 2, 0, 0).createContentValues());

    AppRunner runner = new AppRunner();
    ActivityMain activity = (ActivityMain) runner.start(
        mainIntent().putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted));
    // Holds the arguments of the latest callback: history items, media items and the media map, in
    // that order. The array lets the anonymous listener write to it.
    final Object[] last = new Object[3];
    ActivityMain.DataListener listener = new ActivityMain.DataListener() {
      @Override
      public void onDataUpdated(List<HistoryItemData> historyItems, List<MediaItemData> mediaItems,
                                Map<MediaKey, MediaItemData> mediaItemDataMap) {
        last[0] = historyItems;
        last[1] = mediaItems;
        last[2] = mediaItemDataMap;
      }
    };
    // a new listener gets the current data at once
    activity.addDataListener(listener);
    // The casts are unchecked; they hold because the slots are filled only by onDataUpdated.
    List<MediaItemData> mediaItems = (List<MediaItemData>) last[1];
    assertEquals(1, mediaItems.size());
    assertEquals("/m/a.mp4", mediaItems.get(0).getFilePath());
    // The map's key pairs the path with 10, the same 10 given as the fourth argument of
    // mediaItemDataNoId above, and it maps to the same item as the list.
    assertEquals(mediaItems.get(0), ((Map<?, ?>) last[2]).get(MediaKey.mediaKey("/m/a.mp4", 10)));
    // No history row exists yet, so the history list is empty rather than null.
    assertEquals(0, ((List<?>) last[0]).size());

    // a conversion recorded in the history reaches the listeners and the Converted list
    resolver.insert(ConversionHistoryContentProvider.CONTENT_URI, HistoryItemData.historyItemData(1, "/m/a.mp4",
        "/out/a.mp3", "a", 1000, "mp4", 10, 5, "h264", "320x240", 100, 25f, "aac", 128, 44100, 2, 1, 2, 0)
        .createContentValues());
    // The insert is announced through the provider, so the runner has to go idle before the
    // listener's slots hold the new callback.
    runner.runUntilIdle(0);
    assertEquals("/out/a.mp3", ((List<HistoryItemData>) last[0]).get(0).getFilePath());
    // The Converted section is on screen because of the init-tab extra, so the recycler view in it
    // is the history list.
    RecyclerView list = (RecyclerView) shown(activity).getView().findViewById(R.id.recycler_view);
    assertEquals(1, list.getAdapter().getItemCount());

    // Removed so the activity keeps no reference to this test's listener.
    activity.removeDataListener(listener);
  }

  @Test
  public void aConversionLeftInTheQueueResumesAtStart() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Command command = new Command(4, 0);
    command.addArgument("-i", "/sdcard/clip.avi");
    // The queue is a DirectoryCacheSet of conversions obtained through Utils; the added item is
    // stored there before any activity exists.
    DirectoryCacheSet<Conversion> queue = Utils.getOrCreateCommandCacheDirectory(app);
    queue.add(new SingleConversion(command, false, "mp4", "mpeg4", "320x240", 25f, "aac", 44100, 2));
    // as in a new process, the queue is only on disk
    DirectoryCacheFactory.closeCache(queue);

    // the services' binders for the bindings; the started intents are only looked at here
    new AppRunner();
    // The activity is built directly with Robolectric rather than through runner.start; setup()
    // takes it through create, start and resume.
    Robolectric.buildActivity(ActivityMain.class,
        mainIntent().putExtra("MAIN_ACTIVITY_INIT_TAB", R.id.drawer_item_converted)).setup();
    // The test polls for up to 100 rounds of 50 ms, about 5 seconds, instead of asserting at once.
    // It stops early when the processing service has been seen.
    boolean processingStarted = false;
    for (int i = 0; i < 100 && !processingStarted; i++) {
      Thread.sleep(50);
      Intent started;
      // getNextStartedService removes each intent it returns, so this inner loop drains every
      // start recorded so far. Starts of other services are read and ignored.
      while ((started = shadowOf(app).getNextStartedService()) != null) {
        // The |= keeps the flag true once any start of VideoProcessingService has been seen.
        processingStarted |= started.getComponent().getClassName().equals(VideoProcessingService.class.getName());
      }
    }
    assertTrue(processingStarted);
  }
}
