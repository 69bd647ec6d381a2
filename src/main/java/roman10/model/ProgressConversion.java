package roman10.model;

import android.content.Context;
import android.support.annotation.NonNull;

import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.media.converterv2.main.adapter.Progressable;

/**
 * Grid item wrapping a running Conversion; its id, key, title and type all come from the
 * conversion.
 */
public final class ProgressConversion implements MediaGridItem, Progressable {
    @NonNull
    private final Conversion conversion;
    private int progress;

    public ProgressConversion(@NonNull Conversion conversion) {
        this.conversion = conversion;
        // Stays at 0 until an update with a matching timestamp arrives.
        this.progress = 0;
    }

    @NonNull
    public Conversion getConversion() {
        return conversion;
    }

    @Override
    public String getFilePath() {
        return conversion.getFilePath();
    }

    @Override
    public long getId() {
        return conversion.hashCode();
    }

    @Override
    public MediaKey getMediaKey() {
        return conversion.getMediaKey();
    }

    @Override
    public String getTitleString() {
        return conversion.getTitleString();
    }


    @Override
    public int getMediaType(Context context) {
        return conversion.getMediaType(context);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * @param progress            the new progress value
     * @param progressTimestampMs the timestamp of the posted progress; it is compared with the conversion's
     *                            timestamp and the progress is ignored unless both are equal.
     * @return if successfully update progress
     */
    public boolean maybeUpdateProgress(int progress, long progressTimestampMs) {
        // An update carrying any other timestamp is dropped and the current value kept.
        if (this.conversion.getTimestampMs() == progressTimestampMs) {
            this.progress = progress;
            return true;
        } else {
            return false;
        }
    }
}
