package roman10.media.converterv2.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import ixlevel.utils.datetime.TimeUtils;
import ixlevel.utils.string.TextFormatter;

import roman10.media.converterv2.R;
import roman10.model.FileFolderType;
import roman10.model.MediaKey;

/**
 * Details of a conversion in progress: the input and what the queued conversion makes of it.
 * The output values that only exist once the conversion is done (size, duration, bitrates) show as N/A.
 */
public final class ConvertingDetailsActivity extends DetailsActivity {

    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_IN_FILE_PATH = "in_file_path";
    private static final String KEY_OUT_FILE_PATHS = "out_file_paths";
    private static final String KEY_IN_FILE_DURATION_SECS = "in_file_duration_secs";
    private static final String KEY_IN_FILE_CONTAINER = "in_file_container";
    private static final String KEY_OUT_CONTAINER = "out_container";
    private static final String KEY_TIMESTAMP_MS = "timestamp_ms";
    private static final String KEY_IN_VIDEO_CODEC = "in_video_codec";
    private static final String KEY_OUT_VIDEO_CODEC = "out_video_codec";
    private static final String KEY_IN_VIDEO_RES = "in_video_res";
    private static final String KEY_OUT_VIDEO_RES = "out_video_res";
    private static final String KEY_IN_VIDEO_BITRATE_KBPS = "in_video_bitrate_kbps";
    private static final String KEY_IN_VIDEO_FPS = "in_video_fps";
    private static final String KEY_OUT_VIDEO_FPS = "out_video_fps";
    private static final String KEY_IN_AUDIO_CODEC = "in_audio_codec";
    private static final String KEY_OUT_AUDIO_CODEC = "out_audio_codec";
    private static final String KEY_IN_AUDIO_BITRATE_KBPS = "in_audio_bitrate_kbps";
    private static final String KEY_IN_AUDIO_CHANNEL_COUNT = "in_audio_channel_count";
    private static final String KEY_OUT_AUDIO_CHANNEL = "out_audio_channel";
    private static final String KEY_IN_AUDIO_SAMPLE_RATE_HZ = "in_audio_sample_rate_hz";
    private static final String KEY_OUT_AUDIO_SAMPLE_RATE = "out_audio_sample_rate";

    public static void start(@NonNull Context context, int mediaType, @NonNull String inFilePath,
                             @NonNull ArrayList<String> outFilePaths, int inFileDurationSecs,
                             String inFileContainer, String outContainer, long timestampMs,
                             String inVideoCodec, String outVideoCodec, String inVideoRes, String outVideoRes,
                             int inVideoBitrateKbps, float inVideoFps, float outVideoFps,
                             String inAudioCodec, String outAudioCodec, int inAudioBitrateKbps,
                             int inAudioChannelCount, int outAudioChannel,
                             int inAudioSampleRateHz, int outAudioSampleRate) {
        Intent intent = new Intent();
        intent.setClass(context, ConvertingDetailsActivity.class);
        intent.putExtra(KEY_MEDIA_TYPE, mediaType);
        intent.putExtra(KEY_IN_FILE_PATH, inFilePath);
        intent.putStringArrayListExtra(KEY_OUT_FILE_PATHS, outFilePaths);
        intent.putExtra(KEY_IN_FILE_DURATION_SECS, inFileDurationSecs);
        intent.putExtra(KEY_IN_FILE_CONTAINER, inFileContainer);
        intent.putExtra(KEY_OUT_CONTAINER, outContainer);
        intent.putExtra(KEY_TIMESTAMP_MS, timestampMs);
        intent.putExtra(KEY_IN_VIDEO_CODEC, inVideoCodec);
        intent.putExtra(KEY_OUT_VIDEO_CODEC, outVideoCodec);
        intent.putExtra(KEY_IN_VIDEO_RES, inVideoRes);
        intent.putExtra(KEY_OUT_VIDEO_RES, outVideoRes);
        intent.putExtra(KEY_IN_VIDEO_BITRATE_KBPS, inVideoBitrateKbps);
        intent.putExtra(KEY_IN_VIDEO_FPS, inVideoFps);
        intent.putExtra(KEY_OUT_VIDEO_FPS, outVideoFps);
        intent.putExtra(KEY_IN_AUDIO_CODEC, inAudioCodec);
        intent.putExtra(KEY_OUT_AUDIO_CODEC, outAudioCodec);
        intent.putExtra(KEY_IN_AUDIO_BITRATE_KBPS, inAudioBitrateKbps);
        intent.putExtra(KEY_IN_AUDIO_CHANNEL_COUNT, inAudioChannelCount);
        intent.putExtra(KEY_OUT_AUDIO_CHANNEL, outAudioChannel);
        intent.putExtra(KEY_IN_AUDIO_SAMPLE_RATE_HZ, inAudioSampleRateHz);
        intent.putExtra(KEY_OUT_AUDIO_SAMPLE_RATE, outAudioSampleRate);
        context.startActivity(intent);
    }

    private String formatConversionText(String in, String out) {
        return stringFormatter.format("%s%s%s",
            TextUtils.isEmpty(in) ? "N/A" : in,
            " >> ",
            TextUtils.isEmpty(out) ? "N/A" : out);
    }

    private void setUpConversionCards(@NonNull Intent intent) {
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

        File inFile = new File(intent.getStringExtra(KEY_IN_FILE_PATH));
        ArrayList<String> outFilePaths = intent.getStringArrayListExtra(KEY_OUT_FILE_PATHS);
        int inFileDuration = intent.getIntExtra(KEY_IN_FILE_DURATION_SECS, -1);

        loadScreenshot(MediaKey.mediaKey(inFile.getAbsolutePath(), inFile.length()));
        setUpPathView(from, inFile, true);
        to.setText(TextUtils.join("\n", outFilePaths));
        size.setText(stringFormatter.format("%s%s%s",
            TextFormatter.formatSize(inFile.length()),
            " >> ",
            "N/A"));
        // the time the conversion was queued
        date.setText(TimeUtils.getDate(Calendar.getInstance(), intent.getLongExtra(KEY_TIMESTAMP_MS, 0L)));
        // an unknown duration (-1) shows as N/A as the other fields do
        duration.setText(inFileDuration < 0 ? "N/A >> N/A" : stringFormatter.format("%02d:%02d:%02d%s%s",
            inFileDuration / 3600,
            (inFileDuration % 3600) / 60,
            (inFileDuration % 3600) % 60,
            " >> ",
            "N/A"));
        fileFormat.setText(formatConversionText(intent.getStringExtra(KEY_IN_FILE_CONTAINER),
            intent.getStringExtra(KEY_OUT_CONTAINER)));
        videoCodec.setText(formatConversionText(intent.getStringExtra(KEY_IN_VIDEO_CODEC),
            intent.getStringExtra(KEY_OUT_VIDEO_CODEC)));
        resolution.setText(formatConversionText(intent.getStringExtra(KEY_IN_VIDEO_RES),
            intent.getStringExtra(KEY_OUT_VIDEO_RES)));
        videoBitrate.setText(formatConversionInt(intent.getIntExtra(KEY_IN_VIDEO_BITRATE_KBPS, -1), -1, "Kbps"));
        frameRate.setText(formatConversionFloat(intent.getFloatExtra(KEY_IN_VIDEO_FPS, -1),
            intent.getFloatExtra(KEY_OUT_VIDEO_FPS, -1), "%.2f"));
        audioCodec.setText(formatConversionText(intent.getStringExtra(KEY_IN_AUDIO_CODEC),
            intent.getStringExtra(KEY_OUT_AUDIO_CODEC)));

        audioBitrate.setText(formatConversionInt(intent.getIntExtra(KEY_IN_AUDIO_BITRATE_KBPS, -1), -1, "Kbps"));
        audioNumOfChannels.setText(formatConversionInt(intent.getIntExtra(KEY_IN_AUDIO_CHANNEL_COUNT, -1),
            intent.getIntExtra(KEY_OUT_AUDIO_CHANNEL, -1), ""));
        audioSampleRate.setText(formatConversionInt(intent.getIntExtra(KEY_IN_AUDIO_SAMPLE_RATE_HZ, -1),
            intent.getIntExtra(KEY_OUT_AUDIO_SAMPLE_RATE, -1), "Hz"));
    }

    @Override
    public void plugInCards(ViewGroup root, Intent intent, Bundle state) {
        actionFile = new File(intent.getStringExtra(KEY_IN_FILE_PATH));
        mediaType = intent.getIntExtra(KEY_MEDIA_TYPE, FileFolderType.FILE_OTHER);

        // nothing to play or convert while the conversion runs
        findViewById(R.id.fab).setVisibility(View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.media_conversion_cards, root, true);
        setUpConversionCards(intent);
    }

    @Override
    public void renameToPath(@NonNull String toPath) {
        // no rename menu here: the conversion is still reading the input
    }
}
