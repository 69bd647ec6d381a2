/*
 * No-op MediaCodecEvent, usable where nothing should be recorded while the calling code stays the
 * same.
 */
package roman10.analytics.firebase;

import android.support.annotation.NonNull;

public class MediaCodecEventDummy implements MediaCodecEvent {

    @NonNull
    @Override
    public MediaCodecEvent setInputParams(@NonNull String fileExt, String videoCodec, String audioCodec) {
        // Returning this keeps chained calls such as
        // setInputParams(...).setOutputParams(...).log() working.
        return this;
    }

    @NonNull
    @Override
    public MediaCodecEvent setOutputParams(String fileExt, String videoCodec, String audioCodec) {
        return this;
    }

    /**
     * Sends nothing.
     */
    @Override
    public void log() {
    }
}
