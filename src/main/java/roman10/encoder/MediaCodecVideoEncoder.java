/*
 * Wraps one MediaCodec H.264 encoder that is fed raw frames synchronously. getColorFormat must run
 * first: it picks the encoder and maps the caller's pixel format code to a MediaCodec color
 * format, storing both in fields. start then reads those fields to configure and start the codec.
 * Each encodeAFrame call queues at most one input buffer and drains at most one output buffer, and
 * stop flushes and releases the codec.
 */
package roman10.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.SparseIntArray;

import java.io.IOException;
import java.nio.ByteBuffer;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;

public class MediaCodecVideoEncoder {
  // parameters for the encoder
  private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
  private static final int IFRAME_INTERVAL = 1; // 1 seconds between I-frames
  /**
   * Each dequeue of an input or output buffer waits up to this many microseconds, 10 ms.
   */
  private static final int TIMEOUT_USEC = 10000;

  private MediaCodec encoder;
  private byte[] encodedBytes;
  private MediaCodecInfo codecInfo;
  private int mediaCodecColorFormat;

  // maps ffmpeg pixel formats to MediaCodec color formats
  private final SparseIntArray colorFormatsMap = new SparseIntArray();

  public MediaCodecVideoEncoder() {
    //I420
    colorFormatsMap.append(0,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

    //NV12
    colorFormatsMap.append(25,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

    // Key 4 maps to planar YUV 4:2:2. SparseIntArray keeps keys sorted, so getColorFormat's
    // fallback tries keys 0, 4 and 25 in that order.
    colorFormatsMap.append(4,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar);
  }


  /**
   * encode a frame
   * @param data input data in an array format;
   * @param timeNs time in ns;
   * @param ifEndOfStream 1 - it is the end of stream;
   * @return 1 something is encoded, 0 sth else
   */
  public int encodeAFrame(byte[] data, double timeNs, int ifEndOfStream) {
    L.i("xxx: encode a frame");
    int ifEncoded = 0;

    // Get the set of input buffers
    ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
    ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

    // If no input buffer frees within the timeout, this frame is not queued, but the call still
    // tries to drain output.
    int inputBufIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC);

    if (inputBufIndex >= 0) {
      // End of stream is sent as an empty buffer carrying the flag; data is not read.
      if (ifEndOfStream == 1) {
        encoder.queueInputBuffer(inputBufIndex, 0, 0,
            (long) timeNs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
      } else {
        ByteBuffer inputBuf = encoderInputBuffers[inputBufIndex];
        // the whole frame has to fit into the input buffer
        Assertion.assertTrue(inputBuf.capacity() >= data.length);

        // clear resets position to 0 and limit to capacity, so put writes the frame from the
        // buffer's start.
        inputBuf.clear();
        inputBuf.put(data);

        // timeNs is truncated to long and passed as the presentation time.
        encoder.queueInputBuffer(inputBufIndex, 0, data.length,
            (long) timeNs, 0);
      }
    }

    MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
    int encoderStatus = encoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_USEC);

    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
      // no output available
      L.i("no output from encoder available");
    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      encoderOutputBuffers = encoder.getOutputBuffers();
      L.i("encoder output buffers changed");
    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      MediaFormat newFormat = encoder.getOutputFormat();
      L.i("encoder output format changed: " + newFormat);

    } else if (encoderStatus < 0) {
      L.e("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
    } else { // encoderStatus >= 0
      ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
      if (encodedData == null) {
        L.e("encoderOutputBuffer " + encoderStatus + " was null");
      }

      // It's usually necessary to adjust the ByteBuffer values to match BufferInfo.
      Assertion.checkNotNull(encodedData);
      // The readable bytes are offset to offset+size; for example, offset 0 and size 3000 give
      // position 0 and limit 3000.
      encodedData.position(encoderInfo.offset);
      encodedData.limit(encoderInfo.offset + encoderInfo.size);

      // The array only grows: a 5000-byte array from an earlier frame is kept for a 3000-byte
      // frame, and only its first 3000 bytes are overwritten.
      if (null == encodedBytes || encodedBytes.length < encoderInfo.size) {
        encodedBytes = new byte[encoderInfo.size];
      }
      encodedData.get(encodedBytes, 0, encoderInfo.size);

      encodedData.position(encoderInfo.offset);

      if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
        L.e("codec config info ");
      }

      if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
        L.e("end of stream reached");
      }

      // Passing false means the buffer is not rendered to a surface; it is handed back so the
      // codec can refill it.
      encoder.releaseOutputBuffer(encoderStatus, false);
      ifEncoded = 1;
    }

    return ifEncoded;
  }

  public int getColorFormat(int srcColorFormat) {
    codecInfo = CodecUtils.selectCodec(MIME_TYPE);

    if (codecInfo == null) {
      L.e("Cannot find codec for " + MIME_TYPE);
      return -1;
    }

    // A missing key reads as 0 from SparseIntArray, so 0 marks an unknown source format.
    mediaCodecColorFormat = colorFormatsMap.get(srcColorFormat);

    if (mediaCodecColorFormat == 0) {
      L.e("Cannot recognize ffmpeg color format " + srcColorFormat);
      return -1;
    }

    // If the encoder accepts the mapped format directly, the source code is returned unchanged.
    if (CodecUtils.checkColorFormat(codecInfo, MIME_TYPE, mediaCodecColorFormat)) {
      return srcColorFormat;
    }

    L.i("Cannot support color format " + mediaCodecColorFormat
        + "; needs to select another one and uses color conversion");

    int len = colorFormatsMap.size();
    // Otherwise the first mapped format the encoder accepts is chosen and its source key returned.
    // For example, if source 25 is rejected but planar YUV 4:2:0 is accepted, the result is 0.
    // mediaCodecColorFormat keeps the chosen value for start.
    for (int i=0; i<len; i++) {
      mediaCodecColorFormat = colorFormatsMap.valueAt(i);
      if (CodecUtils.checkColorFormat(codecInfo, MIME_TYPE, mediaCodecColorFormat)) {
        L.i("selected color " + mediaCodecColorFormat + " corresponding ffmpeg color "
            + colorFormatsMap.keyAt(i));
        return colorFormatsMap.keyAt(i);
      }
    }

    return -1;
  }

  /**
   * Returns 0 on success and -1 if the codec cannot be created or configured. It needs codecInfo
   * and mediaCodecColorFormat from a successful getColorFormat call.
   */
  public int start(int width, int height, int mediaCodecBitRate, int frameRate) {
    L.i("xxx: start "  + width + ":" + height + ":" + mediaCodecBitRate + ":"
        + frameRate + ":" + mediaCodecColorFormat);
    MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

    format.setInteger(MediaFormat.KEY_BIT_RATE, mediaCodecBitRate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mediaCodecColorFormat);

    try {
      encoder = MediaCodec.createByCodecName(codecInfo.getName());
    } catch (IOException e) {
      e.printStackTrace();
      L.e("create codec error");
      return -1;
    }

    try {
      encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      encoder.start();
    } catch (RuntimeException e) {
      // On a configure or start failure the codec is released and the field nulled, so stop then
      // does nothing.
      encoder.release();
      encoder = null;
      return -1;
    }
    return 0;
  }

  public void stop(){
    if (encoder != null) {
      encoder.flush();
      encoder.stop();
      encoder.release();
    }
  }
}
