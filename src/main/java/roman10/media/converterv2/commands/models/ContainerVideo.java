/*
 * Maps a video container index to one of 14 extensions in FILE_EXTS, and the IDX constants are
 * positions in that table. Both create overloads pass any non-negative index through unchanged.
 * For a negative index, the one-argument form picks MP4, while the two-argument form picks WEBM
 * when the codec name matches CoderVideo.INPUT_VIDEO_CODECS[2] and MP4 otherwise. Containers from
 * AVI onward count as pro features.
 */
package roman10.media.converterv2.commands.models;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.models.video.CoderVideo;

public class ContainerVideo implements Container{
    private final static String[] FILE_EXTS = new String[] {
            CS.FILE_EXT_3GP,
            CS.FILE_EXT_MP4,
            CS.FILE_EXT_AVI,
            CS.FILE_EXT_VOB,
            CS.FILE_EXT_MPG,
            ".flv",
            ".wmv",
            ".mov",
            ".mkv",
            ".asf",
            ".m2ts",
            ".mts",
            ".ts",
            ".webm"
    };
    public static final int IDX_3GP = 0;
    public static final int IDX_MP4 = 1;
    public static final int IDX_AVI = 2;
    public static final int IDX_VOB = 3;
    /**
     * This constant is taken from CS so that the shared constant and this table agree on position
     * 4, ".mpg".
     */
    public static final int IDX_MPG = CS.CONTAINER_INDEX_MPG;
    public static final int IDX_FLV = 5;
    public static final int IDX_WMV = 6;
    public static final int IDX_MOV = 7;
    public static final int IDX_MKV = 8;
    public static final int IDX_ASF = 9;
    public static final int IDX_M2TS = 10;
    public static final int IDX_MTS = 11;
    public static final int IDX_TS = 12;
    public static final int IDX_WEBM = 13;

    private final int idx;
    private ContainerVideo(int containerIdx) {
        Assertion.assertTrue(containerIdx >= 0);
        idx = containerIdx;
    }
    public static Container create(int containerIdx) {
        if (containerIdx < 0) {
            return new ContainerVideo(IDX_MP4);
        } else {
            return new ContainerVideo(containerIdx);
        }
    }

    /**
     * @param videoCodecName used only when containerIdx is undefined
     */
    public static Container create(int containerIdx, String videoCodecName) {
        if (containerIdx < 0) {
            //TODO write code for strategy
            if (CoderVideo.INPUT_VIDEO_CODECS[2].equals(videoCodecName)) {
                return new ContainerVideo(IDX_WEBM);
            } else {
                return new ContainerVideo(IDX_MP4);
            }
        } else {
            return new ContainerVideo(containerIdx);
        }
    }

    @Override
    public int getContainerIdx() {
        return idx;
    }

    @Override
    public String getFileExt() {
        return FILE_EXTS[idx];
    }

    @Override
    public String getFileExtWithoutDot() {
        // This drops the leading dot, e.g. ".webm" becomes "webm".
        return FILE_EXTS[idx].substring(1);
    }

    @Override
    public boolean useProFeature() {
        // Only 3GP (0) and MP4 (1) fall below IDX_AVI (2), so they are the two free containers.
        return idx >= IDX_AVI;
    }
}
