/*
 * Mutable choice of output resolution: its index among the resolution choices plus the width and
 * height to use.
 */
package roman10.media.converterv2.options.models.video;

public class Resolution {
    /**
     * The single index for which requirePremium returns true.
     */
    public static final int IDX_SPECIFY = 16;

    private int idx;
    private int width;
    private int height;

    public Resolution(int idx, int width, int height) {
        this.idx = idx;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getIdx() {
        return idx;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Tests the argument, not the stored idx, so a candidate choice can be checked before setIdx
     * stores it.
     */
    public boolean requirePremium(int idx) {
        return idx == IDX_SPECIFY;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
