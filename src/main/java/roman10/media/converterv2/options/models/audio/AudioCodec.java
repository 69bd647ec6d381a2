/*
 * Maps between a global audio codec index, which points into the options_audio_codecs string
 * array, and a position in a codec list filtered for the chosen container. Two tables, one for
 * audio-only containers and one for video containers, list the allowed codec indices for each
 * container index. updateAudeoCodecList fills the display list in table order,
 * convertPositionToIdx maps a picked position back to a codec index, and getPosition maps the
 * stored index forward to its position.
 */
package roman10.media.converterv2.options.models.audio;

import android.content.Context;

import java.util.List;

import roman10.media.converterv2.R;
import roman10.media.converterv2.options.models.AudioContainer;
import roman10.media.converterv2.options.models.Container;
import roman10.media.converterv2.options.models.FormatsConstants;

public class AudioCodec {
    // codec indices: 0 mp3, 1 aac, 2 pcm_s16le, 3 mp2, 4 wmav1, 5 wmav2, 6 vorbis, 7 flac
    // allowed codecs per video container: 3gp, mp4, avi, vob, mpg, flv, wmv, mov, mkv, asf, m2ts, mts, ts, webm
    private static final int[][] VIDEO_CONTAINER_CODECS = {
            {1},
            {0, 1},
            {0, 1, 2, 3},
            {3},
            {0, 3},
            {0, 1},
            {0, 1, 4, 5},
            {0, 1, 2},
            {0, 1, 2, 3, 6, 7},
            {0, 1, 4, 5},
            {0, 1, 3},
            {0, 1, 3},
            {0, 1, 3},
            {6}
    };
    // allowed codecs per audio container: m4a, mp4, mp3, wav, wma, mka, asf, ogg, flac
    private static final int[][] AUDIO_CONTAINER_CODECS = {
            {1},
            {0, 1},
            {0},
            {2},
            {4, 5},
            {0, 1, 2, 3, 6, 7},
            {0, 1, 4, 5},
            {6, 7},
            {7}
    };

    private final String[] codecNames;
    private int idx;

    public AudioCodec(Context context, int idx) {
        this.codecNames = context.getResources().getStringArray(R.array.options_audio_codecs);
        this.idx = idx;
    }

    /**
     * An AudioContainer reads the audio table; every other container reads the video table. The
     * container index must be a valid row of that table.
     */
    private static int[] getCodecs(Container container) {
        if (container instanceof AudioContainer) {
            return AUDIO_CONTAINER_CODECS[container.getContainerIdx()];
        }
        return VIDEO_CONTAINER_CODECS[container.getContainerIdx()];
    }

    /**
     * Example: video container 2 allows {0, 1, 2, 3}, so position 2 gives codec index 2. There is
     * no range check; a position past the row's end throws ArrayIndexOutOfBoundsException.
     */
    public int convertPositionToIdx(Container container, int position) {
        return getCodecs(container)[position];
    }

    public int getIdx() {
        return idx;
    }

    public int getNumberOfCodces() {
        return codecNames.length;
    }

    /**
     * Returns NA when either index is negative (unset) or the codec is not in the container's row.
     * Example: codec 6 in video container 1, which allows {0, 1}, gives NA.
     */
    public int getPosition(Container container) {
        if (idx < 0 || container.getContainerIdx() < 0) {
            return FormatsConstants.NA;
        }
        int[] codecs = getCodecs(container);
        for (int i = 0; i < codecs.length; i++) {
            if (codecs[i] == idx) {
                return i;
            }
        }
        return FormatsConstants.NA;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * The list is cleared first, so afterwards it holds only the names allowed for the container,
     * in the same order that positions use.
     */
    public void updateAudeoCodecList(Container container, List<String> codecList) {
        codecList.clear();
        for (int codecIdx : getCodecs(container)) {
            codecList.add(codecNames[codecIdx]);
        }
    }
}
