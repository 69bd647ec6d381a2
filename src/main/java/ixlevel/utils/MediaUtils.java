/*
 * Lists the audio MIME types that the device's encoders support. The public method picks the codec
 * enumeration API by SDK level. Before Lollipop it uses the deprecated static count and index
 * calls; from Lollipop on it uses a MediaCodecList instance. Both paths keep only encoders and
 * only types starting with "audio/". A type is added once per encoder that supports it, so the
 * list can contain duplicates.
 */
package ixlevel.utils;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;

import ixlevel.utils.assertion.Assertion;

public class MediaUtils {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ArrayList<String> getAudioEncoderMIMETypesV21() {
        // A precondition: this path calls APIs that exist only from Lollipop on, and the public
        // method calls it only in that case.
        Assertion.assertTrue(Utils.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        ArrayList<String> result = new ArrayList<String>();

        // REGULAR_CODECS restricts the list to codecs meant for normal buffer-to-buffer use.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecs = mediaCodecList.getCodecInfos();

        for (MediaCodecInfo mediaCodecInfo : mediaCodecs) {
            if (mediaCodecInfo.isEncoder()) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (String type : types) {
                    // The prefix match is case-sensitive. For example, "audio/mp4a-latm" is kept
                    // and "video/avc" is skipped.
                    if (type.startsWith("audio/")) {
                        result.add(type);
                    }
                }
            }
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    public static ArrayList<String> getAudioEncoderMIMETypes() {
        // Below Lollipop the instance API is missing, so the codecs are walked by index through
        // the static calls.
        if (Utils.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ArrayList<String> result = new ArrayList<String>();

            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (String type : types) {
                        if (type.startsWith("audio/")) {
                            result.add(type);
                        }
                    }
                }
            }

            return result;
        } else {
            // From Lollipop on, the instance-based listing is used instead of the deprecated
            // static calls.
            return getAudioEncoderMIMETypesV21();
        }
    }

}
