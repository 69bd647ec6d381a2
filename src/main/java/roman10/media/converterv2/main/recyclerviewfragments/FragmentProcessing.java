/*
 * Lists the conversions that are queued or running. A loader with id 1003, started in
 * onActivityCreated, supplies Conversion objects. onLoadFinished wraps each one in a
 * ProgressConversion and swaps them into a ProcessingGridAdapter. Between onStart and onStop the
 * fragment is registered with the VideoServiceHandler singleton, which feeds progress updates to
 * the adapter and task removals to the loader. A conversion is cancelled from a long click or a
 * progress-bar click, and all of them from the menu, each behind a yes/no dialog. Delete and move
 * from the base class throw UnsupportedOperationException.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ixlevel.commons.recyclerview.MultiSelector;
import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.ui.dialogs.AlertDialogFragment;

import roman10.media.converterv2.R;
import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.details.ConvertingDetailsActivity;
import roman10.media.converterv2.loaders.ProcessingLoader;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridAdapter;
import roman10.media.converterv2.main.recyclerviewadapter.MediaGridItemViewHolder;
import roman10.media.converterv2.main.recyclerviewadapter.ProcessingGridAdapter;
import roman10.media.converterv2.processing.VideoServiceHandler;
import roman10.model.ProgressConversion;
import roman10.utils.Utils;

/**
 * Displays the ongoing conversions in a RecyclerView.
 */
public final class FragmentProcessing
        extends FragmentMedia<List<Conversion>>
        implements SwipeRefreshLayout.OnRefreshListener,
        VideoServiceHandler.ProgressListener {

    /**
     * The same object as the base class's mediaGridAdapter, set in createAdapter and kept with its
     * concrete type for getItem, remove and onProgress.
     */
    private ProcessingGridAdapter processingGridAdapter;

    private void askConfirmCancelAll() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.cancel_all_title)
                .setMessage(R.string.cancel_all_msg)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After cancelling everything, startScan reloads the list at once and
                        // shows the spinner.
                        VideoServiceHandler.videoServiceHandler().cancelAllProcessing();
                        startScan();
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create()
                .show();

    }

    private void startScan() {
        // onContentChanged on a started loader makes it load again. The loader must already have
        // been created by initLoader in onActivityCreated, since getLoader returns null for an
        // unknown id.
        getLoaderManager().getLoader(1003).onContentChanged();
        refreshLayout.setRefreshing(true);
    }

    public void askConfirmCancel(int position) {
        // The item is read when the dialog opens, and the yes handler acts on that captured
        // object, not on whatever is at position when the button is pressed.
        final ProgressConversion progressConversion = processingGridAdapter.getItem(position);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.cancel_one_title)
                .setMessage(R.string.cancel_one_msg)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The item leaves the adapter first. Its conversion is then removed from
                        // the "cmd" directory cache if that cache exists. Last, the service is
                        // told to cancel it.
                        processingGridAdapter.remove(progressConversion);
                        DirectoryCacheSet conversionCache = DirectoryCacheFactory.getCache("cmd");
                        if (null != conversionCache) {
                            conversionCache.remove(progressConversion.getConversion());
                        }
                        VideoServiceHandler.videoServiceHandler().cancelOneProcessing(getContext(), progressConversion.getConversion());
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create()
                .show();
    }

    @Override public MediaGridAdapter createAdapter(@NonNull MediaGridItemViewHolder.Listener listener, @NonNull MultiSelector multiSelector) {
        processingGridAdapter = new ProcessingGridAdapter(activity, this, listener, multiSelector);
        return processingGridAdapter;
    }

    @Override public void deleteItems(List<? extends MediaGridItem> items) {
        throw new UnsupportedOperationException("delete items not supported on FragmentProcessing");
    }

    @Override public int getContextMenuId() { return R.menu.menu_processing; }

    @Override @LayoutRes public int getLayoutId() { return R.layout.media_grid_fragment_recyclerview; }

    @Override public void moveItemsToFolder(@NonNull List<? extends MediaGridItem> items, @NonNull String folderPath) {
        throw new UnsupportedOperationException("move items not supported on FragmentProcessing");
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment as the loader callbacks under id 1003, the only id
        // onCreateLoader handles.
        getLoaderManager().initLoader(1003, null, this);
    }

    @Override public Loader<List<Conversion>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1003:
                return new ProcessingLoader(getActivity());
            default:
                // Any other id is reported through Assertion, and null is returned in its place.
                Assertion.shouldNeverReachHere();
                return null;
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_processing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The toolbar is looked up in the view the base returns and set as the activity's action
        // bar with the processing title.
        Assertion.checkNotNull(v);
        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        activity.setUpActionBar(toolbar, R.string.app_top_menu_processing);

        refreshLayout.setOnRefreshListener(this);
        emptyListTitle.setText(R.string.converting_list_no_conversion);
        emptyListText.setText(R.string.converting_list_no_conversion_details);
        return v;
    }

    @Override public void onItemClick(@NonNull View v, int position) {
        ProgressConversion pc = processingGridAdapter.getItem(position);
        Conversion c = pc.getConversion();
        // Input-side details such as duration, container, codecs, resolution, bitrate, fps,
        // channels and sample rate come from the front Command; the output side comes from the
        // Conversion getters. They are passed as in/out pairs.
        Command cmd = c.getFrontCommand();

        ConvertingDetailsActivity.start(
                getActivity(),
                pc.getMediaType(appContext),
                pc.getFilePath(),
                c.getOutputFilePaths(),
                cmd.inFileDurationSecs,
                cmd.inFileContainer,
                c.getOutputContainer(),
                c.getTimestampMs(),
                cmd.inVideoCodec,
                c.getOutputVideoCodec(),
                cmd.inVideoRes,
                c.getOutputVideoRes(),
                cmd.inVideoBitrateKbps,
                cmd.inVideoFps,
                c.getOutputVideoFrameRate(),
                cmd.inAudioCodec,
                c.getOutputAudioCodec(),
                cmd.inAudioBitrateKbps,
                cmd.inAudioChannelCount,
                c.getOutputAudioChannel(),
                cmd.inAudioSampleRateHz,
                c.getOutputAudioSampleRate()
        );
    }

    @Override public boolean onItemLongClick(int position) {
        askConfirmCancel(position);
        return false;
    }

    @Override public void onLoadFinished(Loader<List<Conversion>> loader, List<Conversion> data) {
        // Wraps each Conversion in the loader's order, with the list sized to data.size(). The
        // swap happens before the base onLoadFinished runs.
        List<ProgressConversion> new_data = new ArrayList<ProgressConversion>(data.size());
        for (Conversion conversion : data) {
            new_data.add(new ProgressConversion(conversion));
        }

        mediaGridAdapter.swapData(new_data);

        super.onLoadFinished(loader, data);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_refresh:
                startScan();
                return true;
            case R.id.menu_cancel_all:
                // With no items, an info dialog is shown instead of the cancel-all confirmation.
                if (mediaGridAdapter.getItemCount() > 0) {
                    askConfirmCancelAll();
                } else {
                    AlertDialogFragment.displayInfo(activity, R.string.cancel_all_title, R.string.cancel_all_no_conversion_msg, activity.getSupportFragmentManager());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onProgress(int progress, long timestamp) {
        // Only the progress value and timestamp are forwarded; the adapter applies them to its
        // items.
        processingGridAdapter.onProgress(progress, timestamp);
    }

    @Override public void onProgressBarClick(int position) {
        askConfirmCancel(position);
    }

    @Override public void onRefresh() {
        startScan();
    }

    @Override public void onRemoveTask() {
        // Reloads the list after the service removes a task, without turning on the refresh
        // spinner the way startScan does.
        getLoaderManager().getLoader(1003).onContentChanged();
    }

    @Override public void onResume() {
        super.onResume();
        // The Handler is created in onResume, so it is bound to the main thread's looper.
        Utils.refreshLayoutHack(new Handler(), refreshLayout);
    }

    @Override public void onStart() {
        super.onStart();
        // Progress updates reach this fragment only between onStart and onStop, when onStop
        // removes the listener.
        VideoServiceHandler.videoServiceHandler().addProgressListener(this);
    }

    @Override public void onStop() {
        super.onStop();
        VideoServiceHandler.videoServiceHandler().removeProgressListener(this);
    }
}
