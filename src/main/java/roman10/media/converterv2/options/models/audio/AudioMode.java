/*
 * Holds only the selected audio mode's index, which callers read and replace through the getter
 * and setter.
 */
package roman10.media.converterv2.options.models.audio;

public class AudioMode {
    private int idx;

    public AudioMode(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
