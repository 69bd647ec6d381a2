/*
 * Maps between a global video codec index, which points into the options_video_codecs string
 * array, and a position in a codec list filtered for a video container index. One table lists the
 * allowed codec indices for each container index. updateVideoCodecList fills the list in table
 * order, convertPositionToIdx maps a picked position back to a codec index, and getPosition maps
 * the stored index forward to its position.
 */
package roman10.media.converterv2.options.models.video;

import android.content.Context;

import java.util.List;

import roman10.media.converterv2.R;
import roman10.media.converterv2.options.models.FormatsConstants;

public class VideoCodec {
    // codec indices: 0 h264, 1 mpeg4, 2 mpeg2, 3 mpeg1, 4 divx, 5 msmpeg4v2, 6 msmpeg4v3, 7 vp8, 8 vp9
    // allowed codecs per video container: 3gp, mp4, avi, vob, mpg, flv, wmv, mov, mkv, asf, m2ts, mts, ts, webm
    private static final int[][] CONTAINER_CODECS = {
            {0, 1},
            {0, 1},
            {0, 1, 2, 3, 4, 5, 6},
            {2, 3},
            {2, 3},
            {0},
            {1, 5, 6},
            {0, 1, 2, 3},
            {0, 1, 2, 3, 5, 6, 7, 8},
            {1, 5, 6},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {0, 1, 2, 3},
            {7, 8}
    };

    private final String[] codecNames;
    private int idx;

    public VideoCodec(Context context, int idx) {
        this.codecNames = context.getResources().getStringArray(R.array.options_video_codecs);
        this.idx = idx;
    }

    /**
     * Example: container 3 allows {2, 3}, so position 1 gives codec index 3. There is no range
     * check on either argument.
     */
    public int convertPositionToIdx(int containerIdx, int position) {
        return CONTAINER_CODECS[containerIdx][position];
    }

    public int getIdx() {
        return idx;
    }

    public int getNumberOfCodecs() {
        return codecNames.length;
    }

    /**
     * Returns NA when either index is negative or the codec is not in the container's row.
     * Example: codec 0 in container 13, which allows {7, 8}, gives NA.
     */
    public int getPosition(int containerIdx) {
        if (idx < 0 || containerIdx < 0) {
            return FormatsConstants.NA;
        }
        int[] codecs = CONTAINER_CODECS[containerIdx];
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
     * The list is cleared first, so it ends up holding only the names allowed for the container,
     * in position order.
     */
    public void updateVideoCodecList(int containerIdx, List<String> codecList) {
        codecList.clear();
        for (int codecIdx : CONTAINER_CODECS[containerIdx]) {
            codecList.add(codecNames[codecIdx]);
        }
    }
}
