/*
 * Holds a mutable audio quality index. The constants name indices 0 to 3, from excellent to low,
 * and AudioConfig also stores the unset marker here.
 */
package roman10.media.converterv2.options.models.audio;

public class AudioQuality {
    public static final int QUALITY_EXCELLENT = 0;
    public static final int QUALITY_HIGH = 1;
    public static final int QUALITY_MEDIUM = 2;
    public static final int QUALITY_LOW = 3;

    private int qualityIdx;

    public AudioQuality(int qualityIdx) {
        this.qualityIdx = qualityIdx;
    }

    public int getQualityIdx() {
        return qualityIdx;
    }

    public void setQualityIdx(int qualityIdx) {
        this.qualityIdx = qualityIdx;
    }
}
