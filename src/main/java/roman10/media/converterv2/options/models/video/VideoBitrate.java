/*
 * Holds a video bitrate index and an explicit bitrate. VideoConfig writes in
 * INIT_BITRATE_SPECIFY_VALUE (800) when an index change finds the bitrate not positive.
 */
package roman10.media.converterv2.options.models.video;

public class VideoBitrate {
    public static final int INIT_BITRATE_SPECIFY_VALUE = 800;

    private int idx;
    private int bitrate;

    public VideoBitrate(int idx, int bitrate) {
        this.idx = idx;
        this.bitrate = bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getIdx() {
        return idx;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
