/*
 * Mutable pair of a bitrate's index among the bitrate choices and its numeric value; the setters
 * change each one on its own, so callers must keep them consistent.
 */
package roman10.media.converterv2.options.models.audio;

public class AudioBitrate {
    private int idx;
    private int value;

    public AudioBitrate(int idx, int value) {
        this.idx = idx;
        this.value = value;
    }

    public int getIdx() {
        return idx;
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
}
