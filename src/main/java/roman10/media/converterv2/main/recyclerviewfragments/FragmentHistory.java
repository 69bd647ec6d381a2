/*
 * Shows conversion history as a media grid whose data is pushed in by the activity through the
 * DataListener callback, not loaded by this fragment. The listener is added in onStart and removed
 * in onStop, so updates arrive only while the fragment is started. A refresh from the menu or a
 * swipe asks the activity to reload history, and the new list comes back through onDataUpdated.
 * Move and delete run through TaskUtils and only report a count in a snackbar, while item clicks
 * open conversion details together with the matching media item data.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.R;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridItemViewHolder;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.tasks.TaskUtils;
import roman10.utils.Utils;

public final class FragmentHistory extends FragmentMedia<Cursor>
    implements SwipeRefreshLayout.OnRefreshListener, ActivityMain.DataListener {

  /**
   * Only shows the moved count and destination; the new history list is expected through
   * onDataUpdated.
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
      Snackbar.make(gridView,
          getActivity().getResources().
              getQuantityString(R.plurals.info_media_moved, size, size, destPath),
          Snackbar.LENGTH_LONG).show();
    }
  }

  /**
   * Only shows the deleted count, which also selects the plural form.
   */
  private final class DeleteMediaTaskListener extends TaskListener.TaskListenerAdapter {
    private final int size;

    public DeleteMediaTaskListener(int size) {
      this.size = size;
    }

    @Override
    public void onTaskFinished(int result) {
      Snackbar.make(gridView,
          getActivity().getResources().
              getQuantityString(R.plurals.info_media_deleted, size, size),
          Snackbar.LENGTH_LONG).show();
    }
  }

  @Override
  public MediaGridAdapter createAdapter(@NonNull MediaGridItemViewHolder.Listener listener,
                                        @NonNull MultiSelector multiSelector) {
    // Holds HistoryItemData items; onItemClick casts to that type, which holds because
    // onDataUpdated only passes history items to swapData.
    return new MediaGridAdapter<HistoryItemData>(activity, this, listener, multiSelector);
  }

  @Override
  public void deleteItems(@NonNull List<? extends MediaGridItem> items) {
    TaskUtils.deleteMediaData(appContext, activity.taskFragment,
        items,
        new DeleteMediaTaskListener(items.size()));
  }

  @MenuRes
  @Override
  public int getContextMenuId() {
    return R.menu.menu_history_context;
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.media_grid_fragment_recyclerview;
  }

  @Override
  public void moveItemsToFolder(@NonNull List<? extends MediaGridItem> items, @NonNull String destPath) {
    TaskUtils.moveMediaData(appContext, activity.taskFragment,
        destPath, items,
        new MoveMediaTaskListener(items.size(), destPath));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_history, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                           final Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    Assertion.checkNotNull(view);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    activity.setUpActionBar(toolbar, R.string.app_top_menu_history);
    refreshLayout.setOnRefreshListener(this);
    emptyListTitle.setText(R.string.history_list_no_history);
    emptyListText.setText(R.string.history_list_no_history_details);
    return view;
  }

  @Override
  public void onDataUpdated(@NonNull List<HistoryItemData> historyItems, @NonNull List<MediaItemData> mediaItems,
                            @NonNull Map<MediaKey, MediaItemData> mediaItemDataMap) {
    // Items are swapped before the map is set, then the action mode title is updated to match the
    // new list before the refresh indicator is reset.
    mediaGridAdapter.swapData(historyItems);
    mediaGridAdapter.setMediaItemDataMap(mediaItemDataMap);
    maybeUpdateActionModeTitle();
    super.updateRefreshUI();
  }

  @Override
  public void onItemClick(@NonNull View view, final int position) {
    HistoryItemData historyItemData = (HistoryItemData)mediaGridAdapter.getItem(position);
    // Looks up the media data by the history item's key in the map set during onDataUpdated.
    MediaItemData mediaItemData = mediaGridAdapter.getMediaItemData(historyItemData.getMediaKey());
    transitionWrapper.startConversionDetailsActivity(
        historyItemData, mediaItemData, view.findViewById(R.id.screenshot));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        // Same path as a swipe refresh: the activity reloads and calls onDataUpdated.
        activity.forceReloadHistory();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onRefresh() {
    activity.forceReloadHistory();
  }

  @Override
  public void onResume() {
    super.onResume();
    /* HACK for showing the swiperefreshlayout progress bar on start up */
    Utils.refreshLayoutHack(new Handler(), refreshLayout);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with removal in onStop, so no updates reach the adapter while stopped.
    activity.addDataListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    activity.removeDataListener(this);
  }
}
