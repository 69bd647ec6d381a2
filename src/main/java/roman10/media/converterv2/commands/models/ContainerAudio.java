/*
 * Maps an audio container index to an extension in FILE_EXTS, and the IDX constants are positions
 * in that table. create turns a negative index into MP4 and passes any other index through
 * unchanged, so it must be at most 8 for the extension lookups to succeed.
 */
package roman10.media.converterv2.commands.models;

import ixlevel.utils.assertion.Assertion;

public class ContainerAudio implements Container {
    private static final String[] FILE_EXTS = new String[] {
            CS.FILE_EXT_M4A,//TODO besides AAC, any other container that supports AAC?
            CS.FILE_EXT_MP4,
            CS.FILE_EXT_MP3,
            CS.FILE_EXT_WAV,
            ".wma",
            ".mka",
            ".asf",
            ".ogg",
            ".flac"
    };
    public static final int IDX_M4A = 0;
    public static final int IDX_MP4 = 1;
    public static final int IDX_MP3 = 2;
    public static final int IDX_WAV = 3;
    public static final int IDX_WMA = 4;
    public static final int IDX_MKA = 5;
    public static final int IDX_ASF = 6;
    public static final int IDX_OGG = 7;
    public static final int IDX_FLAC = 8;

    private final int idx;
    private ContainerAudio(int containerIdx) {
        // create already replaces negative values, so this assertion only catches direct misuse of
        // the private constructor.
        Assertion.assertTrue(containerIdx >= 0);
        idx = containerIdx;
    }
    public static Container create(int containerIdx) {
        if (containerIdx < 0) {
            return new ContainerAudio(IDX_MP4);
        } else {
            return new ContainerAudio(containerIdx);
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
        // This drops the leading dot, so ".m4a" becomes "m4a".
        return FILE_EXTS[idx].substring(1);
    }

    @Override
    public boolean useProFeature() {
        // Every audio container except M4A is treated as a pro feature.
        return idx != IDX_M4A;
    }
}
