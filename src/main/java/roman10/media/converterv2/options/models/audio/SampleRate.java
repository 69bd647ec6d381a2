/*
 * Tracks the chosen sample rate as an index into the options_audio_sample_rates array plus its
 * numeric value. It also maps that index to and from a position in a list filtered by audio codec.
 * The compatibility table has one row per audio codec index and one column per sample rate index,
 * and the list shows only the columns marked true, in index order. updateSampleRateList builds
 * that list, getPosition counts the true columns before the index, and convertPositionToIdx walks
 * them back.
 */
package roman10.media.converterv2.options.models.audio;

import android.content.Context;

import java.util.List;

import roman10.media.converterv2.R;
import roman10.media.converterv2.options.models.FormatsConstants;

public class SampleRate {
    /**
     * [audio codec idx: mp3, aac, pcm_s16le, mp2, wmav1, wmav2, vorbis, flac]
     * [sample rate idx: auto, 8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000]
     */
    public static final boolean[][] AUDIO_CODEC_SAMPLE_RATE_COMPAT = {
            {true, true, true, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true},
            {true, false, false, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true},
            {true, true, true, true, true, true, true, true, true}
    };

    private final String[] sampleRateNames;
    private int idx;
    private int value;

    public SampleRate(Context context, int idx, int value) {
        this.sampleRateNames = context.getResources().getStringArray(R.array.options_audio_sample_rates);
        this.idx = idx;
        this.value = value;
    }

    public int convertPositionToIdx(AudioCodec audioCodec, int position) {
        // The loop counts position down at each compatible column and returns the column where it
        // reaches zero. Example for codec 3, whose row starts {T, F, F, T}: position 1 is used up
        // at column 0, columns 1 and 2 are skipped, and column 3 is returned. A position past the
        // last compatible column returns NA.
        boolean[] compat = AUDIO_CODEC_SAMPLE_RATE_COMPAT[audioCodec.getIdx()];
        for (int i = 0; i < compat.length; i++) {
            if (compat[i] && position-- == 0) {
                return i;
            }
        }
        return FormatsConstants.NA;
    }

    public int getIdx() {
        return idx;
    }

    public int getNumberOfSampleRates() {
        return sampleRateNames.length;
    }

    /**
     * Returns NA when either index is negative or the rate is not allowed for the codec; otherwise
     * it returns the number of allowed rates before idx. Example: codec 3 and idx 4 count columns
     * 0 and 3, giving position 2.
     */
    public int getPosition(AudioCodec audioCodec) {
        if (idx < 0 || audioCodec.getIdx() < 0
                || !AUDIO_CODEC_SAMPLE_RATE_COMPAT[audioCodec.getIdx()][idx]) {
            return FormatsConstants.NA;
        }
        int position = 0;
        for (int i = 0; i < idx; i++) {
            if (AUDIO_CODEC_SAMPLE_RATE_COMPAT[audioCodec.getIdx()][i]) {
                position++;
            }
        }
        return position;
    }

    public int getValue() {
        return value;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Needs a non-negative codec index, and the names array must be no longer than a table row;
     * the list is cleared first and then filled in index order.
     */
    public void updateSampleRateList(AudioCodec audioCodec, List<String> sampleRateList) {
        sampleRateList.clear();
        for (int i = 0; i < sampleRateNames.length; i++) {
            if (AUDIO_CODEC_SAMPLE_RATE_COMPAT[audioCodec.getIdx()][i]) {
                sampleRateList.add(sampleRateNames[i]);
            }
        }
    }
}
