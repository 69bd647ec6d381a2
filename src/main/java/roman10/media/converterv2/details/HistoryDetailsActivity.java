/*
 * Shows one past conversion as cards whose rows read "input >> output" (size, duration, format,
 * codecs, bitrates, frame rate, channels, sample rate), with a button that plays the output file
 * and support for renaming it. Callers launch it through start or createStartIntent, which put a
 * HistoryItemData and optionally a MediaItemData into the intent. plugInCards restores both
 * records from saved state, or else from the intent, extracts output metadata from the file if
 * none was passed, and then fills the cards. renameToPath runs a rename task and, on success,
 * rebuilds both records with the new path before redrawing, so onSaveInstanceState can keep the
 * renamed values across recreation.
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
import ixlevel.utils.datetime.TimeUtils;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.string.TextFormatter;

import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;
import roman10.model.MediaKey;
import roman10.tasks.TaskUtils;
import roman10.utils.Utils;

public final class HistoryDetailsActivity extends DetailsActivity {

    /**
     * Holds the history record currently shown; renameToPath replaces it with a copy carrying the
     * new output path.
     */
    private HistoryItemData historyItemData;
    /**
     * Holds the metadata of the output file; supplies the right-hand side of most rows.
     */
    private MediaItemData mediaItemData;

    private static final String KEY_HISTORY_ITEM_DATA = "history_item_data";

    /**
     * Builds an explicit intent aimed at this activity; every start and createStartIntent variant
     * adds its extras to it.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HistoryDetailsActivity.class);
        return intent;
    }
    /**
     * @param data must not be null.
     */
    public static Intent createStartIntent(@NonNull Context context, @NonNull HistoryItemData data) {
        Intent intent = createIntent(context);
        // Without a media extra, plugInCards extracts the metadata from the history record's file
        // path on first creation.
        intent.putExtra(KEY_HISTORY_ITEM_DATA, data);
        return intent;
    }
    /**
     * If you provide a non-null instance, make sure it is the latest MediaItemData,
     * specifically, if you just finished the scanning, please get the MediaItemData from the
     * scanning result instead of getting from the mediaStore.
     *
     * @param history must not be null.
     */
    public static Intent createStartIntent(@NonNull Context context, @NonNull HistoryItemData history, @NonNull MediaItemData data) {
        Intent intent = createIntent(context);
        intent.putExtra(KEY_HISTORY_ITEM_DATA, history);
        // This literal key must match the one read in plugInCards and written in
        // onSaveInstanceState.
        intent.putExtra("media_item_data", data);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversion_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setUpConversionCards(@NonNull HistoryItemData history, @NonNull MediaItemData media) {
        TextView from = (TextView) findViewById(R.id.from_path);
        TextView to = (TextView) findViewById(R.id.to_path);
        TextView size = (TextView) findViewById(R.id.size);
        TextView date = (TextView) findViewById(R.id.date);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView fileFormat = (TextView) findViewById(R.id.format);
        TextView videoCodec = (TextView) findViewById(R.id.video_codec);
        TextView resolution = (TextView) findViewById(R.id.resolution);
        TextView videoBitrate = (TextView) findViewById(R.id.video_bitrate);
        TextView frameRate = (TextView) findViewById(R.id.frame_rate);
        TextView audioCodec = (TextView) findViewById(R.id.audio_codec);
        TextView audioSampleRate = (TextView) findViewById(R.id.audio_sample_rate);
        TextView audioBitrate = (TextView) findViewById(R.id.audio_bitrate);
        TextView audioNumOfChannels = (TextView) findViewById(R.id.audio_channel_count);

        // The output file is read from disk, so the size and date rows show the file's current
        // state rather than the stored record.
        File toFile = new File(history.outFilePath);
        long sizeAfterConversion = toFile.length();

        loadScreenshot(MediaKey.mediaKey(history.outFilePath, toFile.length()));
        setUpPathView(from, new File(history.inFilePath), true);
        setUpPathView(to, toFile, true);
        // Joins the stored input size and the output file's current length, e.g. a stored 10 MB
        // input and a 4 MB file give "<input size> >> <output size>" as TextFormatter prints them.
        size.setText(stringFormatter.format("%s%s%s",
            TextFormatter.formatSize(history.inFileSize),
            " >> ",
            TextFormatter.formatSize(sizeAfterConversion)));
        // The date shown is the output file's last-modified time, not a time taken from the
        // history record.
        date.setText(TimeUtils.getDate(Calendar.getInstance(), toFile.lastModified()));
        // Splits seconds into hours, minutes and seconds; e.g. 3725 gives 3725/3600 = 1, 125/60 =
        // 2 and 125%60 = 5, printed as "01:02:05", for input then output.
        duration.setText(stringFormatter.format("%02d:%02d:%02d%s%02d:%02d:%02d",
            history.inFileDuration / 3600,
            (history.inFileDuration % 3600) / 60,
            (history.inFileDuration % 3600) % 60,
            " >> ",
            media.mediaDuration / 3600,
            (media.mediaDuration % 3600) / 60,
            (media.mediaDuration % 3600) % 60));
        // The output format shows N/A when the extracted container is null or empty, and otherwise
        // shows what Utils.findContainer returns for that container and the output path.
        fileFormat.setText(stringFormatter.format("%s%s%s",
            history.inFileContainer,
            " >> ",
            TextUtils.isEmpty(media.container) ? "N/A" : Utils.findContainer(media.container, history.outFilePath)));
        videoCodec.setText(stringFormatter.format("%s%s%s",
            history.inVideoCodec == null ? "N/A" : history.inVideoCodec,
            " >> ",
            TextUtils.isEmpty(media.videoCodec) ? "N/A" : media.videoCodec));

        // Only the input side is replaced with N/A; the output resolution is printed exactly as
        // extracted.
        resolution.setText(stringFormatter.format("%s%s%s",
            history.inVideoRes == null ? "N/A" : history.inVideoRes,
            " >> ",
            media.videoResolution));
        videoBitrate.setText(formatConversionInt(history.inVideoBitrate, media.videoBitrateKbps, "Kbps"));
        // The pattern here has no unit suffix, unlike the "%.2ffps" pattern used on the
        // single-file details screen.
        frameRate.setText(formatConversionFloat(history.inVideoFramerate, media.videoFps, "%.2f"));
        audioCodec.setText(stringFormatter.format("%s%s%s",
            history.inAudioCodec == null ? "N/A" : history.inAudioCodec,
            " >> ",
            TextUtils.isEmpty(media.audioCodec) ? "N/A" : media.audioCodec));

        audioBitrate.setText(formatConversionInt(history.inAudioBitrate, media.audioBitrateKbps, "Kbps"));
        // An empty unit makes the channel count print as a bare number on each side.
        audioNumOfChannels.setText(formatConversionInt(history.inAudioChannel, media.audioChannels, ""));
        audioSampleRate.setText(formatConversionInt(history.inAudioSampleRate, media.audioSampleRate, "Hz"));

    }

    /**
     * @param historyItemData shall not be null
     */
    public static void start(@NonNull Context context, @NonNull HistoryItemData historyItemData) {
        // Starts the activity directly, with the same extras as the matching createStartIntent.
        Intent intent = createIntent(context);
        intent.putExtra(KEY_HISTORY_ITEM_DATA, historyItemData);
        context.startActivity(intent);
    }
    /**
     * @param historyItemData shall not be null
     */
    public static void start(@NonNull Context context, @NonNull HistoryItemData historyItemData, @NonNull MediaItemData mediaItemData) {
        Intent intent = createIntent(context);
        intent.putExtra(KEY_HISTORY_ITEM_DATA, historyItemData);
        intent.putExtra("media_item_data", mediaItemData);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both records matters after a rename, because the intent still holds the old paths
        // and plugInCards prefers saved state over the intent.
        outState.putParcelable(KEY_HISTORY_ITEM_DATA, historyItemData);
        outState.putParcelable("media_item_data", mediaItemData);
    }

    @Override
    public void plugInCards(ViewGroup root, Intent intent, Bundle state) {
        //first get the state saved on recreation (it holds a rename), else the intent passed
        historyItemData = state == null ? intent.<HistoryItemData>getParcelableExtra(KEY_HISTORY_ITEM_DATA) : (HistoryItemData) state.get(KEY_HISTORY_ITEM_DATA);
        // The history record must be non-null from here on, as the next steps dereference it.
        mediaItemData = state == null ? intent.<MediaItemData>getParcelableExtra("media_item_data") : (MediaItemData) state.get("media_item_data");
        if (mediaItemData == null) {
            // With saved state present this reads the same saved key again; metadata is extracted
            // from the file only on first creation.
            mediaItemData = state == null ? MediaMetadataExtractor.mediaItemData(historyItemData.getFilePath()) : (MediaItemData) state.get("media_item_data");
        }
        // actionFile and mediaType must both be set before the play button can be pressed, since
        // its click handler reads both fields.
        actionFile = new File(historyItemData.getFilePath());
        mediaType = historyItemData.getMediaType(this);// need to initialize it

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.fab_play));
        fab.setContentDescription(getString(R.string.main_menu_play));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuUtils.viewFile(HistoryDetailsActivity.this, actionFile, mediaType);
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        // The card layout has to be inflated into root before setUpConversionCards runs, because
        // that method finds its text views by id in this layout.
        inflater.inflate(R.layout.media_conversion_cards, root, true);
        setUpConversionCards(historyItemData, mediaItemData);
    }


    @Override
    public void renameToPath(@NonNull final String toPath) {
        TaskListener.TaskListenerAdapter taskListener = new TaskListener.TaskListenerAdapter() {
            @Override
            public void onTaskFinished(int resultCode) {
                if (resultCode == Task.TASK_RESULT_SUCCESS) {
                    //success
                    File newFile = new File(toPath);
                    // Records are rebuilt rather than changed in place: only the output path and
                    // file name take new values, and every other field is copied from the old
                    // record.
                    historyItemData = HistoryItemData.historyItemData(historyItemData.id,
                        historyItemData.inFilePath, toPath, newFile.getName(), historyItemData.inFileDuration,
                        historyItemData.inFileContainer, historyItemData.inFileSize, historyItemData.outFileSize,
                        historyItemData.inVideoCodec, historyItemData.inVideoRes, historyItemData.inVideoBitrate,
                        historyItemData.inVideoFramerate, historyItemData.inAudioCodec, historyItemData.inAudioBitrate,
                        historyItemData.inAudioSampleRate, historyItemData.inAudioChannel, historyItemData.procStartTime,
                        historyItemData.procEndTime, historyItemData.procStatus
                        );
                    // The display name is the new path's name without its extension, while fileExt
                    // is copied unchanged from the old record.
                    mediaItemData = MediaItemData.mediaItemData(mediaItemData.id,
                        toPath, FileUtils.getFileNameWithoutExt(toPath), mediaItemData.fileExt,mediaItemData.fileSize,
                        mediaItemData.fileCreationTime, mediaItemData.mediaDuration, mediaItemData.container,
                        mediaItemData.videoCodec, mediaItemData.videoResolution, mediaItemData.videoBitrateKbps, mediaItemData.videoFps,
                        mediaItemData.audioCodec, mediaItemData.audioBitrateKbps, mediaItemData.audioSampleRate, mediaItemData.audioChannels,
                        mediaItemData.mediaType, mediaItemData.scanFailCount
                    );

                    // Redrawing re-reads the renamed file from disk, so its size and date rows
                    // reflect the file now at the new path.
                    setUpConversionCards(historyItemData, mediaItemData);

                    // Updating actionFile makes the play button open the renamed file, and the
                    // toolbar title follows the new name.
                    actionFile = new File(toPath);
                    collapsingToolbar.setTitle(actionFile.getName());
                } else {
                    Snackbar.make(cardsParent, R.string.error_rename_failed, Snackbar.LENGTH_LONG).show();
                }
            }
        };
        // The rename runs as a task through taskFragment, and the result code arrives at the
        // listener above; on failure the stored records stay unchanged.
        TaskUtils.renameMediaHistory(this, taskFragment, toPath, historyItemData, taskListener);
    }
}
