/*
 * libthumb: decodes one video frame into an ARGB_8888 Bitmap for ScreenshotExtractor.
 * All natives are static and share the state below; the Java side serializes
 * the calls on the ScreenshotExtractor singleton.
 * The pixels are written through Bitmap.setPixels, so no native pixel lock is needed.
 */
#include <jni.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

static AVFormatContext *fmtCtx = NULL;
static AVCodecContext *codecCtx = NULL;
static int videoIdx = -1;
static jobject bitmap = NULL;
static int bitmapW = 0;
static int bitmapH = 0;

static void freeBitmap(JNIEnv *env) {
    if (bitmap != NULL) {
        (*env)->DeleteGlobalRef(env, bitmap);
    }
    bitmap = NULL;
    bitmapW = 0;
    bitmapH = 0;
}

static void freeVideo(void) {
    if (codecCtx != NULL) {
        avcodec_free_context(&codecCtx);
    }
    if (fmtCtx != NULL) {
        avformat_close_input(&fmtCtx);
    }
    codecCtx = NULL;
    fmtCtx = NULL;
    videoIdx = -1;
}

/* reads packets of the video stream until the decoder gives a frame; 0 on success */
static int decodeFrame(AVFrame *frame) {
    AVPacket *pkt = av_packet_alloc();
    int ret;

    while ((ret = avcodec_receive_frame(codecCtx, frame)) == AVERROR(EAGAIN)) {
        ret = av_read_frame(fmtCtx, pkt);
        if (ret < 0) {
            /* end of file: drain the decoder */
            avcodec_send_packet(codecCtx, NULL);
            continue;
        }
        if (pkt->stream_index == videoIdx) {
            avcodec_send_packet(codecCtx, pkt);
        }
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    return ret;
}

/* draws the frame scaled into the bitmap prepared by naPrepareDisplay */
static int drawFrame(JNIEnv *env, AVFrame *frame) {
    struct SwsContext *swsCtx;
    jintArray pixels;
    jint *buf;
    uint8_t *dst[4];
    int dstStride[4];
    jclass bitmapClass;
    jmethodID setPixels;

    swsCtx = sws_getContext(frame->width, frame->height, frame->format,
                            bitmapW, bitmapH, AV_PIX_FMT_RGB32, SWS_BILINEAR, NULL, NULL, NULL);
    if (swsCtx == NULL) {
        return -1;
    }
    buf = av_malloc((size_t) bitmapW * bitmapH * sizeof(jint));
    /* AV_PIX_FMT_RGB32 is 0xAARRGGBB in a native int, as setPixels wants */
    av_image_fill_arrays(dst, dstStride, (uint8_t *) buf, AV_PIX_FMT_RGB32, bitmapW, bitmapH, 1);
    sws_scale(swsCtx, (const uint8_t * const *) frame->data, frame->linesize, 0, frame->height, dst, dstStride);
    sws_freeContext(swsCtx);

    pixels = (*env)->NewIntArray(env, bitmapW * bitmapH);
    (*env)->SetIntArrayRegion(env, pixels, 0, bitmapW * bitmapH, buf);
    av_free(buf);
    bitmapClass = (*env)->GetObjectClass(env, bitmap);
    setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, bitmapW, 0, 0, bitmapW, bitmapH);
    (*env)->DeleteLocalRef(env, pixels);
    (*env)->DeleteLocalRef(env, bitmapClass);
    return 0;
}

/* opens the file and the decoder of its video stream; 0 on success, -1 on failure */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_screenshot_ScreenshotExtractor_naInit(JNIEnv *env, jclass clazz, jstring path) {
    const char *filePath;
    const AVCodec *codec;
    int ret;

    freeVideo();
    if (path == NULL) {
        return -1;
    }
    filePath = (*env)->GetStringUTFChars(env, path, NULL);
    ret = avformat_open_input(&fmtCtx, filePath, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, path, filePath);
    if (ret < 0) {
        fmtCtx = NULL;
        return -1;
    }
    if (avformat_find_stream_info(fmtCtx, NULL) < 0) {
        freeVideo();
        return -1;
    }
    videoIdx = av_find_best_stream(fmtCtx, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0);
    if (videoIdx < 0) {
        freeVideo();
        return -1;
    }
    codecCtx = avcodec_alloc_context3(codec);
    if (codecCtx == NULL
            || avcodec_parameters_to_context(codecCtx, fmtCtx->streams[videoIdx]->codecpar) < 0
            || avcodec_open2(codecCtx, codec, NULL) < 0) {
        freeVideo();
        return -1;
    }
    return 0;
}

JNIEXPORT jintArray JNICALL
Java_roman10_media_converterv2_screenshot_ScreenshotExtractor_naGetVideoRes(JNIEnv *env, jclass clazz) {
    jint res[2];
    jintArray arr;

    if (codecCtx == NULL) {
        return NULL;
    }
    res[0] = codecCtx->width;
    res[1] = codecCtx->height;
    arr = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, arr, 0, 2, res);
    return arr;
}

/* remembers the ARGB_8888 bitmap of w x h the next frame is drawn into */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_screenshot_ScreenshotExtractor_naPrepareDisplay(JNIEnv *env, jclass clazz,
        jobject bmp, jint w, jint h, jint rotation) {
    freeBitmap(env);
    if (bmp == NULL || w <= 0 || h <= 0) {
        return -1;
    }
    bitmap = (*env)->NewGlobalRef(env, bmp);
    bitmapW = w;
    bitmapH = h;
    return 0;
}

/* decodes the first frame from the second destVideoTS on (or the last one before it) and draws it */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_screenshot_ScreenshotExtractor_naGetVideoFrame(JNIEnv *env, jclass clazz,
        jint destVideoTS) {
    AVFrame *frame;
    int ret;

    if (codecCtx == NULL || bitmap == NULL) {
        return -1;
    }
    if (destVideoTS > 0) {
        av_seek_frame(fmtCtx, -1, (int64_t) destVideoTS * AV_TIME_BASE, AVSEEK_FLAG_BACKWARD);
        avcodec_flush_buffers(codecCtx);
    }
    frame = av_frame_alloc();
    ret = decodeFrame(frame);
    if (ret >= 0) {
        ret = drawFrame(env, frame);
    }
    av_frame_free(&frame);
    return ret;
}

JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_screenshot_ScreenshotExtractor_naFinish(JNIEnv *env, jclass clazz, jobject bmp) {
    freeVideo();
    freeBitmap(env);
    return 0;
}
