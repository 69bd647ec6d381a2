/*
 * Holds a frame-rate index and an explicit FPS value, both mutable.
 */
package roman10.media.converterv2.options.models.video;

public class FrameRate {
    public static final int IDX_SPECIFY = 7;

    private int idx;
    private int videoFPSValue;

    public FrameRate(int idx, int videoFPSValue) {
        this.idx = idx;
        this.videoFPSValue = videoFPSValue;
    }

    public int getIdx() {
        return idx;
    }

    public int getVideoFPSValue() {
        return videoFPSValue;
    }

    /**
     * Checks only its argument, not the stored index, and returns true exactly for index 7.
     */
    public boolean requirePremium(int idx) {
        return idx == IDX_SPECIFY;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setVideoFPSValue(int videoFPSValue) {
        this.videoFPSValue = videoFPSValue;
    }
}
