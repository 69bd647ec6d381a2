/*
 * Shows the media items of one kind, video or audio, in an adapter-backed grid that the
 * FragmentMedia base sets up. The static factories store the kind as an int in the arguments
 * Bundle, and onCreate reads it back. Between onStart and onStop the fragment is registered with
 * the hosting activity as a data listener. Each onDataUpdated filters the full media list down to
 * that kind, swaps it into the adapter, toggles the empty view and asks the parent FragmentMain to
 * scan. Scan state from the parent drives the swipe-refresh spinner and a footer TextView taken
 * from the activity layout. Delete and move are handed to TaskUtils with listeners that report the
 * item count in a Snackbar.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.P;
import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.main.ActivityMain;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridItemViewHolder;
import roman10.media.converterv2.main.recyclerviewadapter.MediaListAdapter;
import roman10.model.FileFolderType;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.tasks.TaskUtils;

/**
 * Displays either a list of audio files or a list of video files in a RecyclerView.
 *
 * The parent fragment should be a {@link FragmentMain}.
 */
public final class FragmentMediaList
        extends FragmentMedia<Cursor>
        implements ActivityMain.DataListener {

    public static FragmentMediaList createAudioFragment() {
        return createFragment(TYPE_AUDIO);
    }

    public static FragmentMediaList createVideoFragment() {
        return createFragment(TYPE_VIDEO);
    }

    /**
     * The type goes into the arguments Bundle rather than a field, so it is restored when the
     * system re-creates the fragment; onCreate reads it back under the same key.
     */
    private static FragmentMediaList createFragment(@FragmentType int type) {
        FragmentMediaList fragment = new FragmentMediaList();

        Bundle args = new Bundle(1);
        args.putInt(FRAGMENT_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With SOURCE retention the annotation exists only for lint, which checks that ints passed as
     * FragmentType are TYPE_AUDIO or TYPE_VIDEO; at runtime they are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_AUDIO, TYPE_VIDEO})
    public @interface FragmentType{}

    private static final String FRAGMENT_TYPE = "fragment_type";
    /**
     * startConvertOptionsActivity passes 1 for an audio fragment and 0 otherwise, the same numbers
     * as TYPE_AUDIO and TYPE_VIDEO here.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;

    private FragmentMain fragmentMain;
    private TextView listViewFooter;
    /**
     * Keeps its default of 0 (TYPE_VIDEO) when the fragment was given no arguments Bundle.
     */
    @FragmentType private int fragmentType;

    /**
     * Builds a new list of the items whose getMediaType(activity) equals mediaType, keeping their
     * input order and leaving the input list untouched. An empty input gives an empty list. For
     * example, three items typed video, audio, video filtered for FILE_VIDEO give the first and
     * third.
     */
    private List<MediaItemData> filter(@NonNull List<MediaItemData> data, int mediaType) {
        List<MediaItemData> res = new ArrayList<>();
        for (MediaItemData e : data) {
            if (e.getMediaType(activity) == mediaType)
                res.add(e);
        }
        return res;
    }

    @Override public MediaGridAdapter createAdapter(@NonNull MediaGridItemViewHolder.Listener listener, @NonNull MultiSelector multiSelector) {
        return new MediaListAdapter(activity, this, listener, multiSelector);
    }

    /**
     * The listener is given items.size() now, so deleting 3 items later shows the plural message
     * for 3 whatever result code the task finishes with.
     */
    @Override public void deleteItems(List<? extends MediaGridItem> items) {
        TaskUtils.deleteMediaData(appContext, activity.taskFragment, items, new DeleteMediaTaskListener(items.size()));
    }

    @Override @MenuRes public int getContextMenuId() { return R.menu.menu_video_context; }

    @Override @LayoutRes public int getLayoutId() { return R.layout.fragment_video_list_recyclerview; }

    @Override public void moveItemsToFolder(@NonNull List<? extends MediaGridItem> items, @NonNull String folderPath) {
        TaskUtils.moveMediaData(appContext, activity.taskFragment, folderPath, items, new MoveMediaTaskListener(items.size(), folderPath));
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer belongs to the activity layout, not this fragment's view, so it can only be
        // looked up once the activity is created; until then it stays null.
        listViewFooter = (TextView) activity.findViewById(R.id.content_frame_footer);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be nested inside a FragmentMain; the cast throws for any other parent
        // type.
        fragmentMain = (FragmentMain) getParentFragment();
        Bundle args = getArguments();
        if (args != null) {
            fragmentType = args.getInt(FRAGMENT_TYPE);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh goes to the parent FragmentMain, which runs the scans, instead of to
        // this fragment.
        refreshLayout.setOnRefreshListener(fragmentMain);
        emptyListTitle.setText(R.string.media_list_no_media);
        emptyListText.setText(R.string.media_list_no_media_details);
        return v;
    }

    @Override public void onDataUpdated(@NonNull List<HistoryItemData> historyData,
                                        @NonNull List<MediaItemData> data,
                                        @NonNull Map<MediaKey, MediaItemData> mediaItemDataMap) {
        // An unrecognised type leaves the adapter data as it was, but the empty-view, title and
        // scan steps below still run.
        switch (fragmentType) {
            case TYPE_VIDEO:
                mediaGridAdapter.swapData(filter(data, FileFolderType.FILE_VIDEO));
                break;
            case TYPE_AUDIO:
                mediaGridAdapter.swapData(filter(data, FileFolderType.FILE_AUDIO));
                break;
            default:
                break;
        }

        // The "no media" layout is shown only when the filtered list swapped in above has zero
        // items.
        emptyListLayout.setVisibility(mediaGridAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        maybeUpdateActionModeTitle();
        // Passes false here, whereas the refresh menu item passes true.
        fragmentMain.startScan(false);
    }

    @Override public void onItemClick(@NonNull View v, int position) {
        // The cast holds because createAdapter in this class returns a MediaListAdapter. The view
        // with id screenshot inside the clicked row is handed to the details transition.
        MediaItemData data = ((MediaListAdapter) mediaGridAdapter).getItem(position);
        transitionWrapper.startDetailsActivity(data, v.findViewById(R.id.screenshot), data.mediaType);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_sort:
                // The dialog preselects the stored video list sort order, for audio fragments as
                // well as video ones. The chosen index goes straight to the adapter's sort before
                // the dialog is dismissed.
                DialogUtils.showSingleChoiceList(activity,
                        R.string.sorting_dialog_title,
                        R.array.sort_options_array_more,
                        P.getVideoListSortOrder(getActivity()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mediaGridAdapter.sort(which);
                                dialog.dismiss();
                            }
                        });
                return true;
            case R.id.menu_refresh:
                fragmentMain.startScan(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Hides the footer on leaving the foreground so a scan footer does not stay visible.
        // listViewFooter was set in onActivityCreated, which runs before onPause.
        listViewFooter.setVisibility(View.GONE);
    }

    public void onScanFinished() {
        updateScanUi(false);
    }

    public void onScanProgress(@NonNull String p) {
        updateScanUi(true);
        // The null check drops the text when progress arrives before onActivityCreated has found
        // the footer.
        if (listViewFooter != null) listViewFooter.setText(p);
    }

    @Override public void onStart() {
        super.onStart();
        // The activity delivers data here only between onStart and onStop; onStop removes this
        // listener again.
        activity.addDataListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        activity.removeDataListener(this);
    }

    @Override protected void startConvertOptionsActivity() {
        MenuUtils.startConversion(activity, mediaGridAdapter.getSelectedItems(), (fragmentType == TYPE_AUDIO ? 1 : 0));
    }

    protected void updateScanUi(boolean refreshing) {
        // If either view is still null, the call does nothing at all, neither spinner nor footer
        // changes.
        if (refreshLayout != null && listViewFooter != null) {
            refreshLayout.setRefreshing(refreshing);
            listViewFooter.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An inner class, so it can reach the fragment's gridView and getActivity(). getQuantityString
     * uses size both to pick the plural form and as its format argument.
     */
    private final class DeleteMediaTaskListener extends TaskListener.TaskListenerAdapter {

        private final int size;

        public DeleteMediaTaskListener(int size) {
            this.size = size;
        }

        @Override
        public void onTaskFinished(int resultCode) {
            Snackbar.make(gridView,
                    getActivity().getResources().getQuantityString(R.plurals.info_media_deleted, size, size),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    private final class MoveMediaTaskListener extends TaskListener.TaskListenerAdapter {

        private final int size;
        @NonNull private final String destPath;

        public MoveMediaTaskListener(int size, @NonNull String destPath) {
            this.size = size;
            this.destPath = destPath;
        }

        @Override
        public void onTaskFinished(int resultCode) {
            // The count picks the plural form and is the first format argument; destPath is the
            // second.
            Snackbar.make(gridView,
                    getActivity().getResources().getQuantityString(R.plurals.info_media_moved, size, size, destPath),
                    Snackbar.LENGTH_LONG).show();
        }
    }
}
