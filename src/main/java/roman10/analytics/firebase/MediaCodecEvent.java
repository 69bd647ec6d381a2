/*
 * Fluent contract for a media codec analytics event: set the input and output parameters, then
 * call log.
 */
package roman10.analytics.firebase;

import android.support.annotation.NonNull;

public interface MediaCodecEvent {
    /**
     * Only the input extension is marked non-null; the codecs may be null.
     */
    @NonNull MediaCodecEvent setInputParams(@NonNull String fileExt, String videoCodec, String audioCodec);
    @NonNull MediaCodecEvent setOutputParams(String fileExt, String videoCodec, String audioCodec);
    void log();
}
