/*
 * Shared constants for assembling ffmpeg-style argument lists. They cover option flags and their
 * values, codec names, file extensions, container and codec indices, and the integer status codes
 * of command building.
 */
package roman10.media.converterv2.commands.models;

/**
 * constants for building conversion commands
 */
public class CS {
    /**
     * The flags use ffmpeg option names, e.g. "-c:v" picks the video codec and "-s" the frame
     * size.
     */
    public static final String ARG_NAME_INPUT_PATH = "-i";
    public static final String ARG_NAME_VIDEO_MAP = "-c:v";
    public static final String ARG_NAME_AUDIO_MAP = "-c:a";
    public static final String ARG_NAME_RESOLUTION = "-s";
    public static final String ARG_NAME_FPS = "-r";
    public static final String ARG_NAME_AUDIO_SAMPLE_RATE = "-ar";
    public static final String ARG_NAME_AUDIO_CHANNEL_COUNT = "-ac";
    public static final String ARG_NAME_AUDIO_BITRATE = "-ab";
    public static final String ARG_NAME_VIDEO_BITRATE = "-vb";
    public static final String ARG_NAME_VIDEO_MINRATE = "-minrate";
    public static final String ARG_NAME_VIDEO_MAXRATE = "-maxrate";
    public static final String ARG_NAME_TIME_DURATION = "-t";
    public static final String ARG_NAME_START_TIME = "-ss";

    /**
     * The stream-filter flags pair with the two filter names below, one for the video stream and
     * one for the audio stream.
     */
    public static final String ARG_NAME_VIDEO_STREAM_FILTER = "-bsf:v";
    public static final String ARG_NAME_AUDIO_STREAM_FILTER = "-bsf:a";
    public static final String ARG_PARAM_H264_MP4TOANNEXB = "h264_mp4toannexb";
    public static final String ARG_PARAM_AAC_ADTSTOASC = "aac_adtstoasc";

    /**
     * These flags drop the whole video or audio stream from the output.
     */
    public static final String ARG_NAME_REMOVE_VIDEO = "-vn";
    public static final String ARG_NAME_REMOVE_AUDIO = "-an";

    public static final String ARG_PARAM_COPY = "copy";
    /**
     * Resolution values are written as width, this separator and height, as in "640x480" for 640
     * by 480.
     */
    public static final String ARG_PARAM_RES_TIMES = "x";
    /**
     * This suffix marks a bitrate in kilobits, so 128 becomes "128k".
     */
    public static final String ARG_PARAM_BITRATE_KBPS = "k";

    public static final String AUDIO_CODEC_AAC = "aac";
    public static final String AUDIO_CODEC_MP2 = "mp2";
    public static final String AUDIO_CODEC_MP3 = "mp3";
    public static final String AUDIO_CODEC_PCM = "pcm_s16le";
    /**
     * This value must equal the position of ".mpg" in ContainerVideo's extension table, where it
     * is also used as IDX_MPG.
     */
    public static final int CONTAINER_INDEX_MPG = 4;
    public static final String FILE_EXT_M4A = ".m4a";
    public static final String FILE_EXT_MP4 = ".mp4";
    public static final String FILE_EXT_MP3 = ".mp3";
    public static final String FILE_EXT_WAV = ".wav";
    public static final String FILE_EXT_AVI = ".avi";
    public static final String FILE_EXT_VOB = ".vob";
    public static final String FILE_EXT_3GP = ".3gp";
    public static final String FILE_EXT_MPG = ".mpg";
    public static final String ARG_NAME_MOTION_ESTIMATION_METHOD = "-me_method";
    public static final String ARG_PARAM_MOTION_ESTIMATION_METHOD_ZERO = "zero";
    public static final int VIDEO_CODEC_INDEX_H264 = 0;
    public static final int VIDEO_CODEC_INDEX_MPEG4 = 1;
    public static final String ARG_NAME_STRICT = "-strict";
    public static final String ARG_PARAM_EXPERIMENTAL = "experimental";
    /**
     * Success is zero and every error code is negative, so callers can test for failure with a
     * sign check.
     */
    public static final int SUCCESS_BUILD_COMMAND = 0;
    public static final int ERROR_END_TIME_BIGGER_THAN_START_TIME = -100;
    public static final int ERROR_NO_ANGLE_SPECIFIED = -200;

    public static final int ERROR_INVALID_SIZE = -300;
    
    /**
     * The undefined codec index is negative, so it cannot collide with the H264 (0) or MPEG4 (1)
     * indices.
     */
    public static final int VIDEO_CODEC_INDEX_UNDEFINED = -2;
}
