/*
 * Shows the contents of one folder as a media grid, loaded by a MediaFolderAndFileLoader under
 * loader id 1002 and drawn by a BrowseGridAdapter sorted by the stored browse sort order. The
 * folder path and virtual media folder type come in as fragment arguments, are read in
 * onActivityCreated, and feed both the loader's root path and the folder header view. Clicking a
 * folder or virtual media folder commits a new instance of this fragment for that target, while
 * video and audio items open a details screen. Media item data pushed by the activity is kept in a
 * field and forwarded to the live loader, and delete or move tasks make that loader reload.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.P;
import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.loaders.MediaFolderAndFileLoader;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.recyclerviewadapter.BrowseGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridItemViewHolder;
import roman10.media.converterv2.views.BrowseFolderListView;
import roman10.media.converterv2.views.FolderClickListener;
import roman10.model.FileFolderType;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.model.VirtualMediaFolder;
import roman10.model.comparators.MediaGridItemComparator;
import roman10.tasks.TaskUtils;
import roman10.utils.Utils;

public final class FragmentBrowseGrid extends FragmentMedia<List<MediaGridItem>>
    implements SwipeRefreshLayout.OnRefreshListener, ActivityMain.DataListener, MediaGridItemViewHolder.Listener, FolderClickListener {

  /**
   * Builds a fragment for a folder; the bundle holds exactly these two keys, read back in
   * onActivityCreated, where a missing path falls back to the external storage directory.
   */
  public static FragmentBrowseGrid fragmentBrowseGrid(@NonNull String path, int virtualMediaType) {
    FragmentBrowseGrid fragment = new FragmentBrowseGrid();
    Bundle args = new Bundle(2);
    args.putString(ARGS_BROWSE_PATH, path);
    args.putInt(ARGS_BROWSE_VIRTUAL_MEDIA_FOLDER_TYPE, virtualMediaType);
    fragment.setArguments(args);

    return fragment;
  }

  private BrowseGridAdapter browseGridAdapter;
  private BrowseFolderListView browseFolderListView;
  private String browsePath;
  /**
   * Replaced in onActivityCreated by the argument value; Bundle.getInt yields 0 when the key is
   * absent.
   */
  private int virtualMediaFolderType = FileFolderType.FILE_OTHER;

  private static final String ARGS_BROWSE_PATH = "args_browse_path";
  private static final String ARGS_BROWSE_VIRTUAL_MEDIA_FOLDER_TYPE = "args_vritual_media_folder_type";

  /**
   * Starts empty and is replaced on each onDataUpdated, so a loader created later in
   * onCreateLoader still receives the latest map.
   */
  @NonNull
  private Map<MediaKey, MediaItemData> mediaItemDataMap = Collections.emptyMap();

  /**
   * After a delete finishes, onContentChanged makes the loader reload so removed items leave the
   * grid; size selects the plural form and is also its format argument, so deleting 3 items yields
   * the text for quantity 3.
   */
  private final class DeleteMediaTaskListener extends TaskListener.TaskListenerAdapter {
    private final int size;

    public DeleteMediaTaskListener(int size) {
      this.size = size;
    }

    @Override
    public void onTaskFinished(int result) {
      getLoader().onContentChanged();
      Snackbar.make(gridView,
          getActivity().getResources().
              getQuantityString(R.plurals.info_media_deleted, size, size),
          Snackbar.LENGTH_LONG).show();
    }
  }

  /**
   * Same reload as after a delete, with destPath passed as the second format argument after the
   * count.
   */
  private final class MoveMediaTaskListener extends TaskListener.TaskListenerAdapter {
    private final int size;
    private final String destPath;

    public MoveMediaTaskListener(int size, @NonNull String destPath) {
      this.size = size;
      this.destPath = destPath;
    }

    @Override
    public void onTaskFinished(int result) {
      getLoader().onContentChanged();

      Snackbar.make(gridView,
          getActivity().getResources().
              getQuantityString(R.plurals.info_media_moved, size, size, destPath),
          Snackbar.LENGTH_LONG).show();
    }
  }

  /**
   * triggers a refresh in both the ui and the actual data
   */
  private void startRefresh() {
    // Reuses the loader when it already exists, forcing a reload; otherwise initLoader creates it
    // through onCreateLoader. The spinner is turned on in either case.
    if (getLoaderManager().getLoader(1002) != null) {
      getLoaderManager().getLoader(1002).onContentChanged();
    } else {
      // Initialise the loader framework.
      getLoaderManager().initLoader(1002,
          null, this);
    }
    refreshLayout.setRefreshing(true);
  }

  @Override
  public MediaGridAdapter createAdapter(@NonNull MediaGridItemViewHolder.Listener listener,
                                        @NonNull MultiSelector multiSelector) {
    // The adapter is also kept as browseGridAdapter, because swapData with a path and sort with an
    // order are called on that type; its comparator uses the sort order stored at creation time.
    browseGridAdapter = new BrowseGridAdapter(activity, this,
        new MediaGridItemComparator(P.getBrowseListSortOrder(appContext)), listener, multiSelector);
    return browseGridAdapter;
  }

  @Override
  public void deleteItems(@NonNull List<? extends MediaGridItem> items) {
    TaskUtils.deleteMediaData(appContext, activity.taskFragment,
        items, new DeleteMediaTaskListener(items.size()));
  }

  @MenuRes
  @Override
  public int getContextMenuId() {
    return R.menu.menu_video_context;
  }

  /**
   * LoaderManager.getLoader returns null until initLoader has run for id 1002, which is why
   * onDataUpdated checks the result.
   */
  private MediaFolderAndFileLoader getLoader() {
    return (MediaFolderAndFileLoader) getLoaderManager().
        <List<MediaGridItem>>getLoader(1002);
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_browse_grid_recyclerview;
  }

  @Override
  public void moveItemsToFolder(@NonNull List<? extends MediaGridItem> items, @NonNull String destPath) {
    TaskUtils.moveMediaData(appContext, activity.taskFragment,
        destPath, items,
        new MoveMediaTaskListener(items.size(), destPath));
  }

  /**
   * navigate to the clicked directory
   */
  private void gotoDirectory(@NonNull File folder) {
    ((ActivityMain) getActivity()).commitFragment(
        fragmentBrowseGrid(folder.getPath(), FileFolderType.FILE_OTHER));
  }

  private void gotoVirtualMediaFolder(@NonNull File folder, int virtualMediaFolderType) {
    ((ActivityMain)getActivity()).commitFragment(
        fragmentBrowseGrid(folder.getPath(), virtualMediaFolderType));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle args = getArguments();
    // browsePath must be set before the initLoader call below, since onCreateLoader copies it into
    // the new loader.
    browsePath = args.getString(ARGS_BROWSE_PATH, Environment.getExternalStorageDirectory().getPath());
    virtualMediaFolderType = args.getInt(ARGS_BROWSE_VIRTUAL_MEDIA_FOLDER_TYPE);
    // Initialise the loader framework.
    getLoaderManager().initLoader(1002, null, this);

    // Shows the folder at once; onLoadFinished sets it again from the loader's root path.
    browseFolderListView.setCurrentFolder(new File(browsePath), virtualMediaFolderType);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in onCreate and removed in onDestroy, so map updates keep arriving while the
    // fragment is stopped.
    activity.addDataListener(this);
  }

  @Override
  public Loader<List<MediaGridItem>> onCreateLoader(int id, Bundle args) {
    // Only id 1002 is handled; any other id hits the assertion and returns null.
    switch (id) {
      case 1002:
        // Returns a new MediaFolderAndFileLoader
        MediaFolderAndFileLoader loader = new MediaFolderAndFileLoader(activity);
        loader.setRootPath(browsePath);
        loader.setMediaItemDataMap(mediaItemDataMap);
        return loader;
      default:
        // An invalid id was passed in
        Assertion.shouldNeverReachHere();
        return null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_browse_grid, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    Assertion.checkNotNull(view);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    activity.setUpActionBar(toolbar, R.string.app_top_menu_browse);
    refreshLayout.setOnRefreshListener(this);
    emptyListTitle.setText(R.string.browse_no_video_and_folder);
    emptyListText.setText(R.string.browse_no_video_and_folder_details);
    browseFolderListView = (BrowseFolderListView) view.findViewById(R.id.browse_list_header);
    browseFolderListView.setFolderClickListener(this);
    return view;
  }

  @Override
  public void onDataUpdated(@NonNull List<HistoryItemData> historyItems, @NonNull List<MediaItemData> mediaItems,
                            @NonNull Map<MediaKey, MediaItemData> mediaItemDataMap) {
    // Stored for any loader created later, and pushed into the current loader if one exists, so
    // its next load uses the new data.
    this.mediaItemDataMap = mediaItemDataMap;
    if (getLoader() != null) {
      getLoader().setMediaItemDataMap(mediaItemDataMap);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    activity.removeDataListener(this);
  }

  @Override
  public void onFolderClick(@NonNull File folder) {
    gotoDirectory(folder);
  }

  @Override
  public void onItemClick(@NonNull View view, final int position) {
    // Cases are checked in order: video and audio open details; a VirtualMediaFolder navigates
    // with its own media type; anything else is opened as a plain directory by its path.
    MediaGridItem file = mediaGridAdapter.getItem(position);
    final int mediaType = file.getMediaType(appContext);
    if (mediaType == FileFolderType.FILE_VIDEO ||
        mediaType == FileFolderType.FILE_AUDIO) {
      transitionWrapper.startDetailsActivity(file, view.findViewById(R.id.screenshot), mediaType);
    } else if (file instanceof VirtualMediaFolder) {
      VirtualMediaFolder vdf = (VirtualMediaFolder) file;
      gotoVirtualMediaFolder(new File(vdf.getFilePath()), vdf.getMediaType(appContext));
    } else {
      gotoDirectory(new File(file.getFilePath()));
    }
  }

  /**
   * folders cannot be selected; an info dialog is shown for them instead
   */
  @Override
  public boolean onItemLongClick(int position) {
    MediaGridItem mediaItem = mediaGridAdapter.getItem(position);
    final int mediaType = mediaItem.getMediaType(activity);
    // The three folder types are refused with an info dialog and false, so they never enter
    // selection; every other type goes to the base handling.
    if (mediaType == FileFolderType.FOLDER_NORMAL ||
        mediaType == FileFolderType.FOLDER_VIRTUAL_VIDEO ||
        mediaType == FileFolderType.FOLDER_VIRTUAL_AUDIO) {
      DialogUtils.displayInfo(activity, R.string.info, R.string.cannot_select_folder);
      return false;
    } else {
      return super.onItemLongClick(position);
    }
  }

  @Override
  public void onLoadFinished(Loader<List<MediaGridItem>> loader,
                             List<MediaGridItem> data) {
    MediaFolderAndFileLoader mediaLoader = (MediaFolderAndFileLoader) loader;
    // The loader's root path, not browsePath, is passed on, so adapter and header match the folder
    // that was actually loaded.
    browseGridAdapter.swapData(data, mediaLoader.getRootPath(), virtualMediaFolderType);
    browseFolderListView.setCurrentFolder(new File(mediaLoader.getRootPath()), virtualMediaFolderType);
    maybeUpdateActionModeTitle();
    super.onLoadFinished(loader, data);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        startRefresh();
        return true;
      case R.id.menu_sort:
        // The dialog preselects the stored order; the chosen index is saved, read back, and
        // applied to the adapter at once without reloading.
        DialogUtils.showSingleChoiceList(activity,
            R.string.sorting_dialog_title, R.array.sort_options_array_less,
            P.getBrowseListSortOrder(activity), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                P.setBrowseListSortOrder(appContext, which);
                browseGridAdapter.sort(P.getBrowseListSortOrder(appContext));
                dialog.dismiss();
              }
            });
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRefresh() {
    startRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume reloads the folder, so changes made elsewhere show up when returning here.
    startRefresh();
    /* HACK for showing the swiperefreshlayout progress bar on start up */
    Utils.refreshLayoutHack(new Handler(), refreshLayout);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Saves the loader's current root path and the virtual type as the last browsed location.
    MediaFolderAndFileLoader loader = getLoader();
    P.setLastBrowseFolder(appContext, loader.getRootPath());
    P.setLastBrowseVirtualMediaFolder(appContext, virtualMediaFolderType);
  }

  @Override
  public void onVirtualMediaFolderClick(@NonNull File folder, int virtualMediaType) {
    gotoVirtualMediaFolder(folder, virtualMediaType);
  }

  @Override
  protected void startConvertOptionsActivity() {
    // Passes 1 when the current folder is a virtual audio folder and 0 otherwise.
    MenuUtils.startConversion(activity,
        mediaGridAdapter.getSelectedItems(),
        virtualMediaFolderType == FileFolderType.FOLDER_VIRTUAL_AUDIO ? 1 : 0);
  }
}
