/*
 * Looks up device encoders and their color formats through the platform MediaCodecList API.
 * selectCodec walks the codec list in order and returns the first encoder that lists the requested
 * MIME type, choosing the enumeration API by SDK level. checkColorFormat then tells whether a
 * chosen codec accepts a given color format for that MIME type.
 */
package roman10.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import ixlevel.utils.Utils;
import ixlevel.utils.log.L;

public class CodecUtils {
  /**
   * Does a linear scan of the codec's advertised color formats for this MIME type; a miss is
   * logged before returning false.
   */
  public static boolean checkColorFormat(MediaCodecInfo codecInfo, String mime,
                                         int colorFormat) {
    int[] colorFormats = codecInfo.getCapabilitiesForType(mime).colorFormats;
    for (int i = 0; i < colorFormats.length; i++) {
      if (colorFormat == colorFormats[i]) {
        return true;
      }
    }
    L.e("color format " + colorFormat + " for codec "
        + codecInfo.getName() + " / " + mime + " is not supported.");
    return false;
  }

  /**
   * Returns true if the codec is an encoder supporting the specified MIME type.
   */
  private static boolean isCodecFine(MediaCodecInfo codecInfo, String mimeType) {
    if (!codecInfo.isEncoder()) {
      return false;
    }

    // MIME types are compared without case, so "VIDEO/AVC" matches "video/avc".
    String[] types = codecInfo.getSupportedTypes();
    for (String type : types) {
      if (type.equalsIgnoreCase(mimeType)) {
        return true;
      }

    }
    return false;
  }

  /**
   * Returns the first encoder capable of encoding the specified MIME type, or
   * null if no match was found.
   */
  public static MediaCodecInfo selectCodec(String mimeType) {
    // Below Lollipop the static index-based list is used; newer releases go through the instance
    // API.
    if (Utils.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      int numCodecs = MediaCodecList.getCodecCount();

      L.i("xxx: number of codecs " + numCodecs);
      for (int i = 0; i < numCodecs; i++) {
        MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
        if (isCodecFine(codecInfo, mimeType)) {
          return codecInfo;
        }
      }
      return null;

    } else {
      L.i("xxx: V21");
      return selectCodecV21(mimeType);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static MediaCodecInfo selectCodecV21(String mimeType) {
    // 0 equals MediaCodecList.REGULAR_CODECS; the first matching encoder in that array wins.
    MediaCodecList mediaCodecList = new MediaCodecList(0);
    MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();

    for (MediaCodecInfo info : codecInfos) {
      if (isCodecFine(info, mimeType)) {
        return info;
      }
    }
    return null;
  }
}
