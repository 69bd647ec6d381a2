/*
 * libmetadata: probes one media file at a time for MediaMetadataExtractor.
 * All natives are static and share the "current file" below; the Java side
 * serializes the calls on MediaMetadataExtractor.class.
 */
#include <jni.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>

static AVFormatContext *fmtCtx = NULL;
static AVStream *videoSt = NULL;
static AVStream *audioSt = NULL;
static AVStream *subtitleSt = NULL;

static void closeFile(void) {
    if (fmtCtx != NULL) {
        avformat_close_input(&fmtCtx);
    }
    fmtCtx = NULL;
    videoSt = NULL;
    audioSt = NULL;
    subtitleSt = NULL;
}

static jstring codecName(JNIEnv *env, AVStream *st) {
    if (st == NULL) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, avcodec_get_name(st->codecpar->codec_id));
}

static jint kbps(AVStream *st) {
    if (st == NULL || st->codecpar->bit_rate <= 0) {
        return -1;
    }
    return (jint) (st->codecpar->bit_rate / 1000);
}

JNIEXPORT void JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIInit(JNIEnv *env, jclass clazz, jstring path) {
    const char *filePath;
    unsigned int i;

    closeFile();
    if (path == NULL) {
        return;
    }
    filePath = (*env)->GetStringUTFChars(env, path, NULL);
    if (avformat_open_input(&fmtCtx, filePath, NULL, NULL) < 0) {
        fmtCtx = NULL;
    } else if (avformat_find_stream_info(fmtCtx, NULL) < 0) {
        closeFile();
    }
    (*env)->ReleaseStringUTFChars(env, path, filePath);
    if (fmtCtx == NULL) {
        return;
    }
    for (i = 0; i < fmtCtx->nb_streams; i++) {
        AVStream *st = fmtCtx->streams[i];
        switch (st->codecpar->codec_type) {
        case AVMEDIA_TYPE_VIDEO:
            /* cover art of an audio file is not a video */
            if (videoSt == NULL && !(st->disposition & AV_DISPOSITION_ATTACHED_PIC)) {
                videoSt = st;
            }
            break;
        case AVMEDIA_TYPE_AUDIO:
            if (audioSt == NULL) {
                audioSt = st;
            }
            break;
        case AVMEDIA_TYPE_SUBTITLE:
            if (subtitleSt == NULL) {
                subtitleSt = st;
            }
            break;
        default:
            break;
        }
    }
}

JNIEXPORT void JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIClose(JNIEnv *env, jclass clazz) {
    closeFile();
}

/* 1: video and audio, 2: video only, 3: audio only, 0: neither */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetMediaType(JNIEnv *env, jclass clazz) {
    if (videoSt != NULL) {
        return audioSt != NULL ? 1 : 2;
    }
    if (audioSt != NULL) {
        return 3;
    }
    return 0;
}

/* whole seconds, -1 when unknown */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetDuration(JNIEnv *env, jclass clazz) {
    if (fmtCtx == NULL || fmtCtx->duration == AV_NOPTS_VALUE || fmtCtx->duration <= 0) {
        return -1;
    }
    return (jint) ((fmtCtx->duration + AV_TIME_BASE / 2) / AV_TIME_BASE);
}

JNIEXPORT jstring JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetVideoFormatName(JNIEnv *env, jclass clazz) {
    if (fmtCtx == NULL) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, fmtCtx->iformat->name);
}

JNIEXPORT jstring JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetVideoCodecName(JNIEnv *env, jclass clazz) {
    return codecName(env, videoSt);
}

JNIEXPORT jintArray JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetVideoResolution(JNIEnv *env, jclass clazz) {
    jint res[2];
    jintArray arr;

    if (videoSt == NULL) {
        return NULL;
    }
    res[0] = videoSt->codecpar->width;
    res[1] = videoSt->codecpar->height;
    arr = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, arr, 0, 2, res);
    return arr;
}

/* kbps, -1 when unknown */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetVideoBitrate(JNIEnv *env, jclass clazz) {
    return kbps(videoSt);
}

/* frames per second, -1 when unknown */
JNIEXPORT jfloat JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetVideoFRFloat(JNIEnv *env, jclass clazz) {
    AVRational fr;

    if (videoSt == NULL) {
        return -1;
    }
    fr = av_guess_frame_rate(fmtCtx, videoSt, NULL);
    if (fr.num <= 0 || fr.den <= 0) {
        return -1;
    }
    return (jfloat) av_q2d(fr);
}

JNIEXPORT jstring JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetAudioCodecName(JNIEnv *env, jclass clazz) {
    return codecName(env, audioSt);
}

/* kbps, -1 when unknown */
JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetAudioBitrate(JNIEnv *env, jclass clazz) {
    return kbps(audioSt);
}

JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetAudioSampleRate(JNIEnv *env, jclass clazz) {
    if (audioSt == NULL) {
        return 0;
    }
    return audioSt->codecpar->sample_rate;
}

JNIEXPORT jint JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetAudioChannels(JNIEnv *env, jclass clazz) {
    if (audioSt == NULL) {
        return 0;
    }
    return audioSt->codecpar->ch_layout.nb_channels;
}

JNIEXPORT jstring JNICALL
Java_roman10_media_converterv2_metadata_MediaMetadataExtractor_naMIGetSubtitleCodecName(JNIEnv *env, jclass clazz) {
    return codecName(env, subtitleSt);
}
