/*
 * Maps a two-level quality choice onto codec-specific encoder arguments. setQuality reads the
 * chosen encoder's index from CoderVideo and writes a constant rate factor for H264, VP8 and VP9,
 * or a fixed quantiser for every other encoder. Lower numbers mean better quality, so each
 * excellent constant is below its min-size counterpart.
 */
package roman10.media.converterv2.commands.models.video;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;

/**
 * H264/vp8/vp9 use crf
 * other codecs use "-q:v"
 * lower value mean higher quality
 */
public class QualityVideo implements PremiumCheck {
    /**
     * Only these two values produce arguments; setQuality writes nothing for any other quality
     * value.
     */
    public final static int QUALITY_EXCELLENT = 0;
    public final static int QUALITY_MIN_SIZE = 1;
    private final static String CRF = "-crf";
    private final static String QSCALE = "-q:v";
    private final static int QUALITY_EXCELLENT_H264_CRF = 18;
    private final static int QUALITY_EXCELLENT_MPEG4_QSCALE = 1;
    private final static int QUALITY_MIN_SIZE_H264_CRF = 28;
    private final static int QUALITY_MIN_SIZE_MPEG4_QSCALE = 5;
    private final static int QUALITY_EXCELLENT_VP8_CRF = 8;
    private final static int QUALITY_MIN_SIZE_VP8_CRF = 20;
    private final static int QUALITY_EXCELLENT_VP9_CRF = 8;
    private final static int QUALITY_MIN_SIZE_VP9_CRF = 20;
    private final static String QMIN = "-qmin";
    private final static String QMAX = "-qmax";
    private final static String BV = "-b:v";
    private final static int QUALITY_EXCELLENT_VP8_QMIN = 0;
    private final static int QUALITY_EXCELLENT_VP8_QMAX = 50;
    private final int quality;

    private QualityVideo(int quality) {
        this.quality = quality;
    }

    public static QualityVideo create(int quality) {
        return new QualityVideo(quality);
    }

    /**
     * call after everything is initialized
     * if it returns true, then use this parameter
     * if it returns false, do not use
     */
    public boolean isUpdated() {
        // Any value other than excellent reports as updated, including values that setQuality
        // ignores.
        return quality != QUALITY_EXCELLENT;
    }

    public void setQuality(Command mCommand, CoderVideo vcodec) {
        // The encoder index decides which option family is written, so the CoderVideo passed here
        // should be the one whose codec goes into the same Command.
        switch (vcodec.getIdx()) {
            case CoderVideo.IDX_H264:
                if (quality == QUALITY_EXCELLENT) {
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_EXCELLENT_H264_CRF));
                } else if (quality == QUALITY_MIN_SIZE) {
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_MIN_SIZE_H264_CRF));
                }
                break;
            case CoderVideo.IDX_VP8:
                // Excellent VP8 sets CRF 8 and opens the quantiser range to 0 through 50; min size
                // sets only CRF 20.
                if (quality == QUALITY_EXCELLENT) {
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_EXCELLENT_VP8_CRF));
                    mCommand.addArgument(QMIN,
                            Integer.toString(QUALITY_EXCELLENT_VP8_QMIN));
                    mCommand.addArgument(QMAX,
                            Integer.toString(QUALITY_EXCELLENT_VP8_QMAX));
                } else if (quality == QUALITY_MIN_SIZE) {
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_MIN_SIZE_VP8_CRF));
                }
                break;
            case CoderVideo.IDX_VP9:
                // use crf plus bitrate of 0
                if (quality == QUALITY_EXCELLENT) {
                    // With a "-b:v" of 0, libvpx-vp9 runs in constant-quality mode, so CRF alone
                    // sets the quality.
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_EXCELLENT_VP9_CRF));
                    mCommand.addArgument(BV,
                            Integer.toString(0));

                } else if (quality == QUALITY_MIN_SIZE) {
                    mCommand.addArgument(CRF,
                            Integer.toString(QUALITY_MIN_SIZE_VP9_CRF));
                    mCommand.addArgument(BV,
                            Integer.toString(0));
                }
                break;
            default:
                // This branch covers MPEG4, MPEG2, MPEG1, DIVX and both MS-MPEG4 encoders: "-q:v"
                // 1 for excellent and 5 for min size.
                if (quality == QUALITY_EXCELLENT) {
                    mCommand.addArgument(QSCALE,
                            Integer.toString(QUALITY_EXCELLENT_MPEG4_QSCALE));
                } else if (quality == QUALITY_MIN_SIZE) {
                    mCommand.addArgument(QSCALE,
                            Integer.toString(QUALITY_MIN_SIZE_MPEG4_QSCALE));
                }
                break;
        }
    }

    @Override
    public boolean useProFeature() {
        return false;
    }
}
