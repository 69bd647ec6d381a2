/*
 * Shows the metadata of one media file in cards, with a button that starts a conversion of that
 * file and support for renaming it. Callers launch it either with a file path and a media type, or
 * with a ready MediaItemData. plugInCards takes the record from saved state, then from the intent,
 * and finally extracts it from the file path. When the resolved media type is FILE_OTHER, it logs
 * an exception recording how the activity was started. renameToPath rebuilds the record with the
 * new path on success, so a later onSaveInstanceState keeps the renamed values.
 */
package roman10.media.converterv2.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.datetime.TimeUtils;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.string.TextFormatter;

import roman10.analytics.crashlytics.FabricLogger;
import roman10.analytics.crashlytics.UnexpectedMediaTypeException;
import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.FileFolderType;
import roman10.model.MediaItemData;
import roman10.tasks.TaskUtils;

public final class MediaDetailsActivity extends DetailsActivity {

    private static final String KEY_MEDIA_FILE_PATH = "media_file_path";
    /**
     * The media type passed with a path is read back only to build the debug message logged for an
     * unexpected media type.
     */
    private static final String KEY_MEDIA_TYPE_FOR_DEBUG = "media_file_type";

    /**
     * The record currently displayed; it is saved on recreation and replaced after a successful
     * rename.
     */
    private MediaItemData mediaItemData;

    private static Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MediaDetailsActivity.class);
        return intent;
    }
    /*
    Must not be null
     */
    public static Intent createStartIntent(@NonNull Context context, @NonNull String filePath, int mediaFileType) {
        // The path is used only when no MediaItemData reaches plugInCards, and metadata is then
        // extracted from it.
        Intent intent = createIntent(context);
        intent.putExtra(KEY_MEDIA_FILE_PATH, filePath);
        intent.putExtra(KEY_MEDIA_TYPE_FOR_DEBUG, mediaFileType);
        return intent;
    }

    /**
     * If you provide a non-null instance, make sure it is the latest MediaItemData,
     * specifically, if you just finished the scanning, please get the MediaItemData from the
     * scanning result instead of getting from the mediaStore.
     *
     * @param mediaItemData must not be null.
     */
    public static Intent createStartIntent(@NonNull Context context, @NonNull MediaItemData mediaItemData) {
        Intent intent = createIntent(context);
        intent.putExtra("media_item_data", mediaItemData);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Re-reads size and last-modified time from the file on disk, while the duration, codec and
     * bitrate rows come from the record.
     */
    private void setUpDetailCards(@NonNull MediaItemData mediaItemData) {
        TextView path = (TextView) findViewById(R.id.path);
        TextView size = (TextView) findViewById(R.id.size);
        TextView date = (TextView) findViewById(R.id.date);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView videoCodec = (TextView) findViewById(R.id.video_codec);
        TextView resolution = (TextView) findViewById(R.id.resolution);
        TextView videoBitrate = (TextView) findViewById(R.id.video_bitrate);
        TextView frameRate = (TextView) findViewById(R.id.frame_rate);
        TextView audioCodec = (TextView) findViewById(R.id.audio_codec);
        TextView audioSampleRate = (TextView) findViewById(R.id.audio_sample_rate);
        TextView audioBitrate = (TextView) findViewById(R.id.audio_bitrate);
        TextView audioNumOfChannels = (TextView) findViewById(R.id.audio_channel_count);

        File mediaFile = new File(mediaItemData.getFilePath());
        //load the screenshot
        loadScreenshot(mediaItemData.getMediaKey());
        //set up paths
        setUpPathView(path, mediaFile, false);
        //setup file size
        size.setText(TextFormatter.formatSize(mediaFile.length()));
        //setup date
        date.setText(TimeUtils.getDate(Calendar.getInstance(), mediaFile.lastModified()));
        //setup media detail
        long duration_sec = mediaItemData.mediaDuration;
        // Converts seconds to hh:mm:ss; e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, printed
        // as "01:02:05".
        duration.setText(stringFormatter.format("%02d:%02d:%02d",
            duration_sec / 3600,
            (duration_sec % 3600) / 60,
            (duration_sec % 3600) % 60));
        // Unlike the audio codec row, this row gets no N/A substitution, so it is set to the
        // record's value as it is.
        videoCodec.setText(mediaItemData.videoCodec);
        resolution.setText(mediaItemData.videoResolution);
        videoBitrate.setText(formatInt(mediaItemData.videoBitrateKbps, "Kbps"));
        frameRate.setText(formatFloat(mediaItemData.videoFps, "%.2ffps"));

        // TextUtils.isEmpty is true for both null and "", so either case shows N/A.
        audioCodec.setText(TextUtils.isEmpty(mediaItemData.audioCodec) ? "N/A" : mediaItemData.audioCodec);

        audioSampleRate.setText(formatInt(mediaItemData.audioSampleRate, "Hz"));

        audioBitrate.setText(formatInt(mediaItemData.audioBitrateKbps, "Kbps"));
        audioNumOfChannels.setText(formatInt(mediaItemData.audioChannels, ""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The renamed record exists only in this field, so saving it lets plugInCards restore the
        // rename instead of reusing the intent's original data.
        outState.putParcelable("media_item_data", mediaItemData);
    }

    @Override
    public void plugInCards(ViewGroup root, Intent intent, Bundle state) {
        //first get the state saved on recreation (it holds a rename), else the intent passed
        mediaItemData = state == null ? intent.<MediaItemData>getParcelableExtra("media_item_data") : (MediaItemData) state.get("media_item_data");
        // Stays false when a record came from state or the intent; it is used only in the debug
        // message below.
        boolean isInvokeAppChooser = false;
        if (mediaItemData == null) {
            String filePath = intent.getStringExtra(KEY_MEDIA_FILE_PATH);
            // True only when the record comes from the path on first creation, since a saved state
            // means the activity is being recreated.
            isInvokeAppChooser = state == null;//this one should only be true during the first time Activity is opened

            //get the metadata from the media data
            this.mediaItemData =
                state == null ? MediaMetadataExtractor.mediaItemData(filePath) : (MediaItemData) state.get("media_item_data");
        }
        // Every later step dereferences the record, so it is checked here before any field is
        // read.
        Assertion.checkNotNull(mediaItemData);
        actionFile = new File(mediaItemData.getFilePath());
        mediaType = mediaItemData.getMediaType(this);// need to initialize it

        // unexpected media type, report how the activity was started
        if (mediaType == FileFolderType.FILE_OTHER) {
            // Falls back to -1 when the intent carried no media type, for example when it was
            // started with a MediaItemData.
            int mediaTypeFromFilePath = intent.getIntExtra(KEY_MEDIA_TYPE_FOR_DEBUG, -1);
            final String errorMessage = "activity created from file path " + isInvokeAppChooser + ":" + mediaTypeFromFilePath + ":" + mediaItemData.getFilePath();
            FabricLogger.fabricLogger(this).logException(UnexpectedMediaTypeException.create(mediaType, errorMessage));
        }

        // The convert action reads actionFile and mediaType when clicked, so a rename that later
        // updates actionFile also changes what gets converted.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.fab_convert));
        fab.setContentDescription(getString(R.string.main_menu_convert));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuUtils.startConversion(MediaDetailsActivity.this, actionFile, mediaType);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        // The cards must be inflated before setUpDetailCards, whose view lookups depend on this
        // layout.
        inflater.inflate(R.layout.media_details_cards, root, true);
        setUpDetailCards(mediaItemData);
    }

    @Override
    public void renameToPath(@NonNull final String toPath) {
        TaskListener.TaskListenerAdapter taskListener = new TaskListener.TaskListenerAdapter() {
            @Override
            public void onTaskFinished(int resultCode) {
                if (resultCode == Task.TASK_RESULT_SUCCESS) {
                    //success
                    mediaItemData = MediaItemData.mediaItemData(mediaItemData.id,
                        toPath, FileUtils.getFileNameWithoutExt(toPath), mediaItemData.fileExt,mediaItemData.fileSize,
                        mediaItemData.fileCreationTime, mediaItemData.mediaDuration, mediaItemData.container,
                        mediaItemData.videoCodec, mediaItemData.videoResolution, mediaItemData.videoBitrateKbps, mediaItemData.videoFps,
                        mediaItemData.audioCodec, mediaItemData.audioBitrateKbps, mediaItemData.audioSampleRate, mediaItemData.audioChannels,
                        mediaItemData.mediaType, mediaItemData.scanFailCount
                    );

                    setUpDetailCards(mediaItemData);

                    actionFile = new File(toPath);
                    collapsingToolbar.setTitle(actionFile.getName());
                } else {
                    Snackbar.make(cardsParent, R.string.error_rename_failed, Snackbar.LENGTH_LONG).show();
                }
            }
        };
        // The listener runs when the rename task finishes; a failure shows a message and leaves
        // the record and the cards as they were.
        TaskUtils.renameMediaData(this, taskFragment, toPath, mediaItemData, taskListener);
    }
}
