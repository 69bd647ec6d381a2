/*
 * Abstract base fragment that shows media files in a RecyclerView grid with multi-selection,
 * search filtering, per-item popup menus and a banner ad. Subclasses supply the layout, context
 * menu, adapter and the move and delete logic. onCreate builds the MultiSelector and action-mode
 * callback before onCreateView passes that selector to createAdapter, so that order must hold. The
 * actionMode field is shared state: ActionModeCallback sets and clears it, and title updates,
 * delete confirmation, folder-move results and lifecycle teardown read it. Selection is saved and
 * restored across recreation, and the action mode ends on stop unless a folder move is in
 * progress.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixlevel.commons.recyclerview.ModalMultiSelectorCallback;
import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.play.ads.AdViewManager;
import ixlevel.play.ads.BannerAdViewManager;
import ixlevel.play.inapp.InAppBillingHelper;
import ixlevel.utils.ActivityUtils;
import ixlevel.utils.Utils;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.string.TextFormatter;
import ixlevel.utils.ui.ToastManager;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.P;
import roman10.media.converterv2.ActivityFolderBrowser;
import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridItemViewHolder;
import roman10.media.converterv2.transition.DummyMainActivityTransitionWrapper;
import roman10.media.converterv2.transition.MainActivityTransitionWrapper;
import roman10.media.converterv2.transition.MainActivityTransitionWrapperV21;
import roman10.model.FileFolderType;
import roman10.utils.Globals;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Serves as loader, search, selection, popup-menu, billing and grid-item listener at once, so
 * every callback that reads mediaGridAdapter or refreshLayout assumes onCreateView has already
 * run.
 */
public abstract class FragmentMedia<T> extends Fragment implements LoaderManager.LoaderCallbacks<T>
        , SearchView.OnQueryTextListener, SearchView.OnCloseListener, MultiSelector.SelectionStatusChangedListener
        , PopupMenuManager.Listener, InAppBillingHelper.Listener, MediaGridItemViewHolder.Listener {
    protected ActivityMain activity;
    protected Context appContext;
    protected SwipeRefreshLayout refreshLayout;
    protected ViewGroup emptyListLayout;
    protected TextView emptyListTitle;
    protected TextView emptyListText;
    protected RecyclerView gridView;
    protected MainActivityTransitionWrapper transitionWrapper;
    protected MediaGridAdapter mediaGridAdapter;
    private AdViewManager adViewManager;
    private PopupMenuManager popupMenuManager;
    private MultiSelector multiSelector;

    /**
     * Created in onCreate around the same MultiSelector the adapter gets, so selection changes
     * from the grid and from the action mode act on one shared state.
     */
    private ActionModeCallback actionModeCallback;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode of ActionModeCallback.
     */
    private ActionMode actionMode;
    /**
     * Set when the move action opens the folder browser, so the onStop caused by leaving for that
     * screen keeps the action mode and its selection; onStop resets it after that one use.
     */
    private boolean keepActionMode;

    @LayoutRes
    public abstract int getLayoutId();

    @MenuRes
    public abstract int getContextMenuId();

    public abstract MediaGridAdapter createAdapter(@NonNull MediaGridItemViewHolder.Listener listener,
                                                   @NonNull MultiSelector multiSelector);

    public abstract void moveItemsToFolder(@NonNull List<? extends MediaGridItem> selectedItems,
                                           @NonNull String folderPath);

    public abstract void deleteItems(List<? extends MediaGridItem> items);

    /**
     * Called from onLoadFinished; shows the empty-list layout only when the adapter has zero items
     * and stops any refresh spinner. The null checks cover calls made before onCreateView has
     * found the views.
     */
    public void updateRefreshUI() {
        if (emptyListLayout != null) {
            emptyListLayout.setVisibility(((mediaGridAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE));
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the saved selection; if the restored selector is still selectable, the action
        // mode is restarted so a selection survives recreation such as rotation.
        multiSelector.restoreSelectionStates(savedInstanceState);
        if (multiSelector.isSelectable()) {
            startActionMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one the move action passes to
            // ActivityFolderBrowser.startActivityForResult.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("FOLDER_BROWSER_SELECTED_FOLDER");
                    List<MediaGridItem> selectedItems = mediaGridAdapter.getSelectedItems();
                    moveItemsToFolder(selectedItems, path);

                    // Ends the selection mode that keepActionMode held open while the user browsed
                    // folders.
                    actionMode.finish();
                } else if (appContext != null) {
                    ToastManager.getInstance().showShortToast(appContext, R.string.no_folder_selected);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onClose() {
        // Passes an empty query to the adapter filter when the search view closes, the same value
        // onQueryTextChange uses for null text.
        mediaGridAdapter.filterData("");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityMain; any other activity makes this cast throw.
        activity = (ActivityMain) getActivity();
        appContext = activity.getApplicationContext();


        multiSelector = new MultiSelector();
        actionModeCallback = new ActionModeCallback(multiSelector);
        actionModeCallback.setClearOnPrepare(false);

        setHasOptionsMenu(true);

        // Create transition wrapper
        if (Utils.SDK_INT >= 21) {
            transitionWrapper = MainActivityTransitionWrapperV21.create(activity);
        } else {
            transitionWrapper = DummyMainActivityTransitionWrapper.create(activity);
        }
        transitionWrapper.setExitTransitions();

        // Popup clicks come back through onPopupMenuClick with the position passed to show.
        popupMenuManager = new PopupMenuManager(R.menu.popup_menu, this);
    }


    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // Returns no loader here; subclasses that load data override this.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_container);
        // Pull-to-refresh is disabled; the layout only shows a spinner through setRefreshing.
        refreshLayout.setEnabled(false);
        emptyListLayout = (ViewGroup) root.findViewById(R.id.empty_list);
        emptyListTitle = (TextView) emptyListLayout.findViewById(R.id.title);
        emptyListText = (TextView) emptyListLayout.findViewById(R.id.text);
        emptyListLayout.setVisibility(View.GONE);
        gridView = (RecyclerView) root.findViewById(R.id.recycler_view);

        mediaGridAdapter = createAdapter(this, multiSelector);
        // Stable ids require the adapter from createAdapter to return a unique, fixed id for each
        // item.
        mediaGridAdapter.setHasStableIds(true);
        gridView.setAdapter(mediaGridAdapter);

        VerticalRecyclerViewFastScroller fastScroller =
                (VerticalRecyclerViewFastScroller) root.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(gridView);
        // Sends scroll events to the fast scroller so its handle follows the grid position.
        gridView.setOnScrollListener(fastScroller.getOnScrollListener());

        int thumbnailWidth = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_width);

        int screenWidth = Utils.getScreenWidth(getActivity());
        // Column count is how many whole thumbnails fit across the screen.
        int spanCount = screenWidth / thumbnailWidth;
        // Spreads the leftover width over 2 * spanCount + 2 gaps: the grid's left and right
        // padding plus a left and right offset on each item from VerticalSpaceItemDecoration.
        // Example: width 1080, thumbnail 300 gives spanCount 3, leftover 180, 180 / 8 = 22 px.
        int padding = (screenWidth - thumbnailWidth * spanCount) / (2 * spanCount + 2);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridView.setPadding(padding, 0, padding, 0);
        gridView.setLayoutManager(gridLayoutManager);

        // Half of standard_space goes above and below each item, so two adjacent rows are
        // separated by one full standard_space.
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(padding,
                getContext().getResources().getDimensionPixelOffset(R.dimen.standard_space) / 2);

        gridView.addItemDecoration(itemDecoration);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off, so notifyItemChanged from selection updates redraws the cell
        // without a cross-fade.
        animator.setSupportsChangeAnimations(false);
        gridView.setItemAnimator(animator);

        // Ads are requested only when the global AdMob switch and P.ifShowAds are both true; the
        // manager is created either way, so onPause, onResume and onDestroy can always call it.
        boolean ifShowAds = Globals.getInstance(appContext).admobEnabled() && P.ifShowAds(getActivity());
        adViewManager = BannerAdViewManager.adViewManager(root.getContext(), ifShowAds, activity.getResources()
                .getString(R.string.banner_ad_unit_id));
        ViewGroup adViewFrame = (ViewGroup) root.findViewById(R.id.ad_view_frame);
        adViewManager.maybeCreateAd(adViewFrame);
        adViewManager.maybeLoadAd();

        return root;
    }

    @Override
    public void onDestroy() {
        // Releases the ad before the fragment is destroyed, then finishActionMode clears any
        // selection and closes the action mode.
        if (adViewManager != null) {
            adViewManager.destroy();
        }
        super.onDestroy();
        finishActionMode();
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {

    }

    @Override
    public boolean onItemLongClick(int position) {
        // A long press starts the action mode only when none is active and returns true to mark
        // the press as handled; during an active mode it returns false.
        if (actionMode == null) {
            startActionMode();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        updateRefreshUI();
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {

    }

    @Override
    public void onMoreClick(@NonNull View view, int position) {
        popupMenuManager.show(view, position);
    }

    @Override
    public void onPause() {
        // Stops the spinner and drops its cached drawing and animation before pausing, and pauses
        // the ad to match onResume.
        refreshLayout.setRefreshing(false);
        refreshLayout.destroyDrawingCache();
        refreshLayout.clearAnimation();
        adViewManager.onPause();
        super.onPause();
    }

    @Override
    public boolean onPopupMenuClick(@NonNull MenuItem item, int position) {
        // The menu actions are keyed on the clicked item's media type, which MenuUtils needs to
        // share, convert or play the file.
        MediaGridItem mediaItem = mediaGridAdapter.getItem(position);
        int mediaType = mediaItem.getMediaType(activity);
        switch (item.getItemId()) {
            case R.id.action_share:
                MenuUtils.shareSingleFile(activity, new File(mediaItem.getFilePath()), mediaType);
                return true;
            case R.id.action_delete:
                // A single item is wrapped in a list so the popup delete uses the same
                // confirmation path as a multi-selection delete.
                ArrayList<MediaGridItem> itemsToDelete = new ArrayList<>(1);
                itemsToDelete.add(mediaItem);
                confirmDeleteItems(itemsToDelete);
                return true;
            case R.id.action_convert:
                MenuUtils.startConversion(activity, new File(mediaItem.getFilePath()), mediaType);
                return true;
            case R.id.action_play:
                MenuUtils.viewFile(activity, new File(mediaItem.getFilePath()), mediaType);
                return true;
            default:
                break;
        }

        // Every popup menu id is handled above, so reaching here is treated as an assertion
        // failure.
        Assertion.shouldNeverReachHere();
        return false;
    }

    @Override
    public void onPremiumStatusUpdated(boolean premium) {
        // Stores the new premium status; the banner is destroyed when premium becomes true, and
        // nothing re-creates it when the status turns false.
        P.setPremiumStatus(getActivity(), premium);
        if (adViewManager != null) {
            if (premium) {
                adViewManager.destroy();
            }
        }
    }

    @Override
    public void onProgressBarClick(int position) {

    }

    @Override
    public void onPurchaseStarted() {
        Globals.getInstance(getActivity()).analytics.sendStartPurchase();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; null text is mapped to an empty query.
        mediaGridAdapter.filterData((newText == null) ? "" : newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView keeps its default submit behaviour; filtering has
        // already happened in onQueryTextChange.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        adViewManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Selection is written to the bundle before super so onActivityCreated can restore it on
        // recreation.
        multiSelector.saveSelectionStates(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelectionUpdated(int position) {
        // A position of -1 redraws the whole grid, as after select-all or clear; any other
        // position redraws just that cell. The title shows the new count in both cases.
        maybeUpdateActionModeTitle();

        if (position == -1) {
            mediaGridAdapter.notifyDataSetChanged();
        } else {
            mediaGridAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Warns when external storage is missing, or when the video directory has fewer than
        // 10,000,000 free bytes, showing the remaining space formatted by TextFormatter.
        boolean storageAvailable = Globals.getInstance(appContext).mIfStorageAvailable;
        if (!storageAvailable) {
            Snackbar.make(gridView, getString(R.string.error_no_external_storage_title), Snackbar.LENGTH_LONG).show();
        } else {
            long available = FileUtils.getStorageSpaceBytes(new File(Globals.getInstance(appContext).getVideoDir
                    ()));
            if (available < 10000000) {
                Snackbar.make(gridView, getString(R.string.error_not_enough_space,
                        TextFormatter.formatSize(available)), Snackbar.LENGTH_LONG).show();
            }
        }

        // The selection and billing listeners are attached here and detached in onStop, so their
        // callbacks arrive only while the fragment is started.
        multiSelector.setListener(this);

        InAppBillingHelper billingHelper = Globals.getInstance(activity).getInAppBillingHelper(activity);
        billingHelper.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        InAppBillingHelper billingHelper = Globals.getInstance(activity).getInAppBillingHelper(activity);
        billingHelper.removeListener(this);
        multiSelector.removeListener();

        // keepActionMode covers a single stop; any other stop clears the selection and ends the
        // action mode.
        if (keepActionMode) {
            keepActionMode = false;
        } else {
            finishActionMode();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Once restored view state is in place, the action-mode title is refreshed with the
        // restored selection count.
        maybeUpdateActionModeTitle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hides the spinner when the fragment stops being visible to the user; refreshLayout is
        // null if the view has not been created yet.
        if (!isVisibleToUser && (refreshLayout != null)) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Empty here; subclasses override this to handle the Convert action in the action mode.
     */
    protected void startConvertOptionsActivity() {
    }

    protected void maybeUpdateActionModeTitle() {
        if (actionMode != null) {
            // The title is the action_mode_selected string formatted with the number of selected
            // items.
            int count = mediaGridAdapter.getSelectedItems().size();
            actionMode.setTitle(getResources().getString(R.string.action_mode_selected, count));
        }
    }

    private void finishActionMode() {
        // Clears the selection first, then closes the mode; onDestroyActionMode then sets
        // actionMode back to null.
        if (mediaGridAdapter != null) {
            mediaGridAdapter.clearSelection();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void confirmDeleteItems(final List<? extends MediaGridItem> selectedItems) {
        // Runs only when the user confirms. It deletes through the subclass, then ends the action
        // mode if one is active; none is active when the delete came from a popup menu.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItems(selectedItems);
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        };

        int count = selectedItems.size();
        // An empty list shows no dialog. Otherwise the title and message are plural strings chosen
        // and formatted with the item count.
        if (count != 0) {
            String title = getResources().getQuantityString(R.plurals.dialog_delete_file, count, count);
            String message = getResources().getQuantityString(R.plurals
                    .dialog_confirm_delete_file, count, count);
            DialogUtils.askConfirm(getActivity(), title, message, clickListener);
        }
    }

    /**
     * The host must be an AppCompatActivity; the mode it starts is stored by
     * ActionModeCallback.onCreateActionMode.
     */
    private void startActionMode() {
        ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
    }

    private void startShareIntent() {
        List<MediaGridItem> selectedMediaItems = mediaGridAdapter.getSelectedItems();
        Intent i;
        // One item uses ACTION_SEND with a video or audio MIME type; any other media type leaves
        // the type unset.
        if (selectedMediaItems.size() == 1) {
            i = new Intent(Intent.ACTION_SEND);
            MediaGridItem item = selectedMediaItems.get(0);
            int mediaType = item.getMediaType(activity);
            if (mediaType == FileFolderType.FILE_VIDEO) {
                i.setType("video/*");
            } else if (mediaType == FileFolderType.FILE_AUDIO) {
                i.setType("audio/*");
            }
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getFilePath())));
        } else {
            i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("video/*");

            ArrayList<Uri> fileUris = new ArrayList<>();
            int type = -1;
            for (MediaGridItem item : selectedMediaItems) {
                if (type == -1) {
                    type = item.getMediaType(activity);
                } else if (type != item.getMediaType(activity)) {
                    // mixed media types
                    type = FileFolderType.FILE_OTHER;
                }
                fileUris.add(Uri.fromFile(new File(item.getFilePath())));
            }
            if (type == FileFolderType.FILE_VIDEO) {
                i.setType("video/*");
            } else if (type == FileFolderType.FILE_AUDIO) {
                i.setType("audio/*");
            } else if (type == FileFolderType.FILE_OTHER) {
                i.setType("*/*");
            }
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        }
        // Shows the video_share_video_no_program message when no app can handle the intent.
        ActivityUtils.startActivitySafe(getContext(), i, R.string.video_share_video_no_program);
    }

    /**
     * Maps action-mode menu items to share, convert, delete, move and select-all, and keeps the
     * outer actionMode field in sync with the live mode.
     */
    private final class ActionModeCallback extends ModalMultiSelectorCallback {

        public ActionModeCallback(MultiSelector multiSelector) {
            super(multiSelector);
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_share:
                    startShareIntent();
                    return true;
                case R.id.menu_convert:
                    startConvertOptionsActivity();
                    return true;
                case R.id.menu_delete:
                    confirmDeleteItems(mediaGridAdapter.getSelectedItems());
                    return true;
                case R.id.menu_move:
                    // Keeps the action mode through the onStop caused by opening the folder
                    // browser, so onActivityResult can still move the selected items.
                    keepActionMode = true;
                    // When nested, the browser is started from the parent fragment, otherwise from
                    // this one, with request code 1 that onActivityResult handles.
                    Fragment parentFragment = FragmentMedia.this.getParentFragment();
                    if (parentFragment ==  null) {
                        parentFragment = FragmentMedia.this;
                    }
                    ActivityFolderBrowser.startActivityForResult(parentFragment, 1);
                    return true;
                case R.id.menu_select_all:
                    List<MediaGridItem> selectedItems = mediaGridAdapter.getSelectedItems();
                    // Select-all works as a toggle: if every item is already selected it clears
                    // the selection, otherwise it selects everything.
                    if (mediaGridAdapter.getItemCount() == selectedItems.size()) {
                        mediaGridAdapter.clearSelection();
                    } else {
                        mediaGridAdapter.selectAllItems();
                    }
                    return true;
            }

            // Ids not handled here return false so the click is not consumed.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            super.onCreateActionMode(actionMode, menu);
            // Stores the mode so title updates, deletes, folder-move results and teardown can
            // reach it.
            FragmentMedia.this.actionMode = actionMode;
            MenuInflater inflater = actionMode.getMenuInflater();
            // The context menu comes from the subclass through getContextMenuId.
            inflater.inflate(getContextMenuId(), menu);

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            super.onDestroyActionMode(actionMode);
            // Clearing the reference lets onItemLongClick start a new mode and makes later finish
            // and title calls skip it.
            FragmentMedia.this.actionMode = null;
        }
    }

    /**
     * Puts the same offsets on every grid item. With the padding of 22 from onCreateView, each
     * edge gap is 22 grid padding + 22 offset = 44 px, and each gap between columns is 22 + 22 =
     * 44 px, so columns are evenly spaced.
     */
    private static final class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int verticalSpace;
        private final int horizontalSpace;

        public VerticalSpaceItemDecoration(int horizontalSpace, int verticalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Both top and bottom get the vertical space, so rows are separated by twice this
            // value.
            outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
        }
    }
}
