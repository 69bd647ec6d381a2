package roman10.media.converterv2.main.adapter;

/**
 * A grid item that shows a progress.
 */
public interface Progressable {
    /**
     * @return the progress in percent, 0 to 100
     */
    int getProgress();
}
