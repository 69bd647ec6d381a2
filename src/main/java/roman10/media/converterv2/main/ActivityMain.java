package roman10.media.converterv2.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixlevel.commons.task.TaskFragment;

import roman10.media.converterv2.FragmentFolderList;
import roman10.media.converterv2.R;
import roman10.media.converterv2.SettingsActivity;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.database.DatabaseConversionHistory;
import roman10.media.converterv2.database.DatabaseMediaCache;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentBrowseGrid;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentHistory;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentMain;
import roman10.media.converterv2.main.recyclerviewfragments.FragmentProcessing;
import roman10.media.converterv2.processing.VideoServiceHandler;
import roman10.model.FileFolderType;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.utils.Globals;
import roman10.utils.Utils;

/**
 * The main screen: a navigation drawer over the app's sections (library, browse, converted,
 * converting), and the media cache and conversion history that the sections show.
 */
public class ActivityMain extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    NavigationView.OnNavigationItemSelectedListener {

  public interface DataListener {
    void onDataUpdated(@NonNull List<HistoryItemData> historyItems, @NonNull List<MediaItemData> mediaItems,
                       @NonNull Map<MediaKey, MediaItemData> mediaItemDataMap);
  }

  // the drawer item to show, set by the conversion notifications
  private static final String MAIN_ACTIVITY_INIT_TAB = "MAIN_ACTIVITY_INIT_TAB";

  private static final int LOADER_MEDIA_CACHE = 1000;
  private static final int LOADER_HISTORY = 1001;

  private static final String TASK_FRAGMENT_TAG = "fragment_task";
  public TaskFragment taskFragment;

  private DrawerLayout drawerLayout;
  private NavigationView navigationView;
  private ActionBarDrawerToggle drawerToggle;

  private final List<DataListener> dataListeners = new ArrayList<>();
  @NonNull private List<HistoryItemData> historyItems = new ArrayList<>();
  @NonNull private List<MediaItemData> mediaItems = new ArrayList<>();
  @NonNull private Map<MediaKey, MediaItemData> mediaItemDataMap = new HashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    navigationView = (NavigationView) findViewById(R.id.navigation_view);
    navigationView.setNavigationItemSelectedListener(this);

    // start of a retained task
    taskFragment = (TaskFragment) getSupportFragmentManager().findFragmentByTag(TASK_FRAGMENT_TAG);
    if (taskFragment == null) {
      taskFragment = new TaskFragment();
      getSupportFragmentManager().beginTransaction().add(taskFragment, TASK_FRAGMENT_TAG).commit();
    }

    Globals.getInstance(this).getInAppBillingHelper(this).onMainActivityCreate();

    getSupportLoaderManager().initLoader(LOADER_MEDIA_CACHE, null, this);
    getSupportLoaderManager().initLoader(LOADER_HISTORY, null, this);

    if (savedInstanceState == null) {
      showSection(getIntent().getIntExtra(MAIN_ACTIVITY_INIT_TAB, R.id.drawer_item_library));
    }

    // resume the conversions left in the queue: the check reads the queue, so open it first
    try {
      Utils.getOrCreateCommandCacheDirectory(getApplicationContext());
      VideoServiceHandler.videoServiceHandler().startBgCheck(getApplicationContext());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    if (intent.hasExtra(MAIN_ACTIVITY_INIT_TAB)) {
      showSection(intent.getIntExtra(MAIN_ACTIVITY_INIT_TAB, R.id.drawer_item_library));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!Globals.getInstance(this).getInAppBillingHelper(this).onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    Globals.getInstance(this).getInAppBillingHelper(this).onMainActivityDestory();
    super.onDestroy();
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.drawer_item_settings) {
      // not a section: the shown section stays checked
      drawerLayout.closeDrawer(GravityCompat.START);
      startActivity(new Intent(this, SettingsActivity.class));
      return false;
    }
    showSection(item.getItemId());
    return true;
  }

  private void showSection(@IdRes int drawerItemId) {
    Fragment fragment;
    switch (drawerItemId) {
      case R.id.drawer_item_browse:
        fragment = FragmentBrowseGrid.fragmentBrowseGrid(Environment.getExternalStorageDirectory().getPath(), FileFolderType.FILE_OTHER);
        break;
      case R.id.drawer_item_converted:
        fragment = new FragmentHistory();
        break;
      case R.id.drawer_item_converting:
        fragment = new FragmentProcessing();
        break;
      case R.id.drawer_item_included_folders:
        fragment = FragmentFolderList.createFragment(FragmentFolderList.FOLDER_LIST_TYPE_INCLUDE);
        break;
      case R.id.drawer_item_excluded_folders:
        fragment = FragmentFolderList.createFragment(FragmentFolderList.FOLDER_LIST_TYPE_EXCLUDE);
        break;
      case R.id.drawer_item_library:
      default:
        drawerItemId = R.id.drawer_item_library;
        fragment = new FragmentMain();
        break;
    }
    FragmentManager fragmentManager = getSupportFragmentManager();
    // a section starts afresh: drop the folders browsed so far
    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    navigationView.setCheckedItem(drawerItemId);
    drawerLayout.closeDrawer(GravityCompat.START);
  }

  /**
   * Shows the given fragment in place of the current one; back returns to the current one.
   */
  public void commitFragment(@NonNull Fragment fragment) {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment)
        .addToBackStack(null)
        .commit();
  }

  /**
   * Makes the toolbar of the shown section the action bar, with its title and the drawer toggle.
   */
  public void setUpActionBar(@NonNull Toolbar toolbar, @StringRes int titleId) {
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(titleId);
    if (drawerToggle != null) {
      drawerLayout.removeDrawerListener(drawerToggle);
    }
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();
  }

  public void addDataListener(@NonNull DataListener listener) {
    dataListeners.add(listener);
    listener.onDataUpdated(historyItems, mediaItems, mediaItemDataMap);
  }

  public void removeDataListener(@NonNull DataListener listener) {
    dataListeners.remove(listener);
  }

  public void forceReloadHistory() {
    getSupportLoaderManager().restartLoader(LOADER_HISTORY, null, this);
  }

  private void notifyDataListeners() {
    for (DataListener listener : new ArrayList<>(dataListeners)) {
      listener.onDataUpdated(historyItems, mediaItems, mediaItemDataMap);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case LOADER_MEDIA_CACHE:
        return new CursorLoader(this, MediaCacheContentProvider.CONTENT_URI, DatabaseMediaCache.COLUMNS, null, null, null);
      case LOADER_HISTORY:
        return new CursorLoader(this, ConversionHistoryContentProvider.CONTENT_URI,
            DatabaseConversionHistory.DATABASE_COLUMNS, null, null, null);
      default:
        return null;
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
      case LOADER_MEDIA_CACHE:
        List<MediaItemData> newMediaItems = new ArrayList<>(cursor.getCount());
        Map<MediaKey, MediaItemData> newMediaItemDataMap = new HashMap<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          MediaItemData mediaItemData = MediaItemData.mediaItemData(cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_ID),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_VIDEO_PATH),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_VIDEO_TITLE),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_VIDEO_EXT),
              cursor.getLong(DatabaseMediaCache.COLUMN_INDEX_VIDEO_SIZE),
              cursor.getLong(DatabaseMediaCache.COLUMN_INDEX_VIDEO_TIME),
              cursor.getLong(DatabaseMediaCache.COLUMN_INDEX_VIDEO_DURATION),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_CONTAINER),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_VIDEO_CODEC),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_VIDEO_RESOLUTION),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_VIDEO_KBPS),
              cursor.getFloat(DatabaseMediaCache.COLUMN_INDEX_VIDEO_FPS),
              cursor.getString(DatabaseMediaCache.COLUMN_INDEX_AUDIO_CODEC),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_AUDIO_KBPS),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_AUDIO_SAMPLE_RATE),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_AUDIO_CHANNELS),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_MEDIA_TYPE),
              cursor.getInt(DatabaseMediaCache.COLUMN_INDEX_SCAN_FAIL_COUNT));
          newMediaItems.add(mediaItemData);
          newMediaItemDataMap.put(mediaItemData.getMediaKey(), mediaItemData);
        }
        mediaItems = newMediaItems;
        mediaItemDataMap = newMediaItemDataMap;
        break;
      case LOADER_HISTORY:
        List<HistoryItemData> newHistoryItems = new ArrayList<>(cursor.getCount());
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
          newHistoryItems.add(HistoryItemData.historyItemData(cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_ID),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_PATH),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_OUTPUT_VIDEO_PATH),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_OUTPUT_VIDEO_TITLE),
              cursor.getLong(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_DURATION),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_CONTAINER),
              cursor.getLong(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_SIZE),
              cursor.getLong(DatabaseConversionHistory.COLUMN_INDEX_OUTPUT_VIDEO_SIZE),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_CODEC),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_RESOLUTION),
              cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_BITRATE),
              cursor.getFloat(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_VIDEO_FRAMERATE),
              cursor.getString(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_AUDIO_CODEC),
              cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_AUDIO_BR),
              cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_AUDIO_SR),
              cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_SOURCE_AUDIO_CH),
              cursor.getLong(DatabaseConversionHistory.COLUMN_INDEX_PROC_START_TIME),
              cursor.getLong(DatabaseConversionHistory.COLUMN_INDEX_PROC_END_TIME),
              cursor.getInt(DatabaseConversionHistory.COLUMN_INDEX_STATUS)));
        }
        historyItems = newHistoryItems;
        break;
      default:
        return;
    }
    notifyDataListeners();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }
}
