/*
 * Holds a rotation index and a float rotation value. VideoConfig writes 90 into the value when the
 * index becomes IDX_SPECIFY (5) and the value is not positive.
 */
package roman10.media.converterv2.options.models.video;

public class Rotation {
    public static final int IDX_SPECIFY = 5;

    private int idx;
    private float rotateValue;

    public Rotation(int idx, float rotateValue) {
        this.idx = idx;
        this.rotateValue = rotateValue;
    }

    public int getIdx() {
        return idx;
    }

    public float getRotateValue() {
        return rotateValue;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setRotateValue(float rotateValue) {
        this.rotateValue = rotateValue;
    }
}
