/*
 * Makes a PNG thumbnail from a video frame through a native library. extract opens the file, reads
 * its resolution and fits it to the requested box and to a 1080x720 cap. It then draws one frame
 * into a Bitmap, compresses it, saves it as the thumbnail file and returns a stream over the same
 * bytes. Native calls must go in the order naInit, naGetVideoRes, naPrepareDisplay,
 * naGetVideoFrame, and finish then releases the bitmap and closes the last stream. Both public
 * methods lock the single instance, so two extractions never interleave.
 */
package roman10.media.converterv2.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.log.L;
import ixlevel.utils.resource.StreamUtils;

import roman10.utils.Utils;

public final class ScreenshotExtractor {

    static {
        // Dependent libs are loaded before the thumbnail lib.
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("thumb");
    }

    @NonNull private final Context context;

    /**
     * Kept from the last extract so finish can hand it to naFinish and close it.
     */
    private Bitmap bitmap;
    private ByteArrayInputStream byteArrayInputStream;

    /**
     * Applied after the fit to the requested size: width first, then height, each keeping the
     * aspect ratio.
     */
    private static final int MAX_SCREENSHOT_WIDTH_PIXEL = 1080;
    private static final int MAX_SCREENSHOT_HEIGHT_PIXEL = 720;

    private static ScreenshotExtractor instance;

    private ScreenshotExtractor(@NonNull Context context) {
        this.context = Assertion.checkNotNull(context);
    }

    /**
     * Keeps the context from the first call only; contexts passed later are ignored.
     */
    public synchronized static ScreenshotExtractor get(@NonNull Context context) {
        if (instance == null)
            instance = new ScreenshotExtractor(context);
        return instance;
    }

    /**
     * Named by the requested width and height, not the final bitmap size. Write failures are only
     * printed, and extract still returns its stream.
     */
    private void saveBitmapToFile(byte[] datas, String videoFile, int width, int height){
        try (BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(Utils.getThumbFileName(context, videoFile, width, height)))) {
            out.write(datas);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public InputStream extract(String videoFile, int width, int height) {
        ByteArrayOutputStream bos = null;
        synchronized (this) {
            try {
                if (naInit(videoFile) >= 0) {
                    int res[] = naGetVideoRes();
                    if (res[0] > 0 && res[1] > 0) {
                        //need to re-calculate the width and height if necessary
                        if (res[0] > width && res[1] > height) {
                            if (res[0] * height > res[1] * width) {
                                res[0] = res[0] * height / res[1];
                                res[1] = height;
                            } else if (res[0] * height < res[1] * width) {
                                res[1] = res[1] * width / res[0];
                                res[0] = width;
                            } else {
                                res[0] = width;
                                res[1] = height;
                            }
                        }
                        // For example, a 1920x1080 source left unscaled becomes 1080 wide and
                        // 1080*1080/1920 = 607 high.
                        if (res[0] > MAX_SCREENSHOT_WIDTH_PIXEL) {
                            res[1] = res[1] * MAX_SCREENSHOT_WIDTH_PIXEL / res[0];
                            res[0] = MAX_SCREENSHOT_WIDTH_PIXEL;
                        }
                        if (res[1] > MAX_SCREENSHOT_HEIGHT_PIXEL) {
                            res[0] = res[0] * MAX_SCREENSHOT_HEIGHT_PIXEL / res[1];
                            res[1] = MAX_SCREENSHOT_HEIGHT_PIXEL;
                        }

                        bitmap = Bitmap.createBitmap(res[0], res[1],
                                Bitmap.Config.ARGB_8888);
                        naPrepareDisplay(bitmap, res[0], res[1], Surface.ROTATION_0);
                        naGetVideoFrame(1);

                        bos = new ByteArrayOutputStream();

                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] data = bos.toByteArray();
                        saveBitmapToFile(data, videoFile, width, height);

                        // Kept in a field so finish can close it; a new extract replaces the
                        // reference.
                        byteArrayInputStream = new ByteArrayInputStream(data);

                        return byteArrayInputStream;
                    }
                    else
                        L.e("width "+res[0]+"height "+res[1]);
                }
                else
                    L.e(this, "error initialize video "+ videoFile);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path. The bytes were already copied out by toByteArray, so the
                // returned stream is unaffected.
                StreamUtils.closeQuietly(bos);
            }
        }

        return null;
    }

    public void finish() {
        synchronized (this) {
            try {
                naFinish(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StreamUtils.closeQuietly(byteArrayInputStream);
        }
    }

    //initialize the video parameters, e.g., codec, PTS, resolution, etc
    private static native int naInit(String path);

    //get the video resolution in w * h format
    private static native int[] naGetVideoRes();

    //get total duration
    private static native int naGetDuration();

    //get total number of frames
    private static native int naGetFrameCount(int style, int unit);

    //get the frame rate
    private static native int naGetFrameRate();

    //get bitmap for a specific frame/time
    private static native int naGetVideoFrame(int destVideoTS);

    //prepareDisplay - output to bitmap
    private static native int naPrepareDisplay(Bitmap bitmap, int w, int h,
                                        int rotation);

    //clean up
    private static native int naFinish(Bitmap bitmap);
}
