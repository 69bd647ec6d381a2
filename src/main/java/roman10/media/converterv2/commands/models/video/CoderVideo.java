/*
 * Chooses a video encoder and writes it into an ffmpeg-style Command. An index into the IDX
 * constants is either given directly or picked from the input codec name and then the output
 * container, and addVideoCodec maps it through VIDEO_ENCODERS to the "-c:v" value plus
 * codec-specific extras. maybeSetMotionEstimation adds the MPEG4 speed option only when the flag
 * set at creation allows it, and isCodecUpdate tells whether encoding would change the input
 * codec. useProFeature marks every encoder past H264 and MPEG4 as premium.
 */
package roman10.media.converterv2.commands.models.video;

import ixlevel.utils.HashEqualUtils;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.CS;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class CoderVideo implements PremiumCheck {
    public static final int IDX_H264 = 0;
    public static final int IDX_MPEG4 = 1;
    public static final int IDX_MPEG2 = 2;
    public static final int IDX_MPEG1 = 3;
    public static final int IDX_DIVX = 4;
    public static final int IDX_MSMPEG4_V2 = 5;
    public static final int IDX_MSMPEG4_V3 = 6;
    public static final int IDX_VP8 = 7;
    public static final int IDX_VP9 = 8;

    /**
     * Indexed by the IDX constants, so the order must match them; DIVX reuses "mpeg4" and is told
     * apart only by its "-vtag xvid" tag.
     */
    private static final String[] VIDEO_ENCODERS = {"libx264", "mpeg4", "mpeg2video", "mpeg1video", "mpeg4", "msmpeg4v2", "msmpeg4v3", "libvpx","libvpx-vp9"};

    /**
     * The create and isCodecUpdate methods refer to these entries by position, so reordering them
     * changes which input maps to which encoder.
     */
    public static final String[] INPUT_VIDEO_CODECS = {"h264", "mpeg4", "vp8", "vp9"};
    private static final String VTAG = "-vtag";
    private static final String XVID = "xvid";

    private final int idx;
    /**
     * only MPEG4 needs this.
     */
    private final boolean setMotionEstimation;

    private CoderVideo(int idx, boolean setMotionEstimation) {
        this.idx = idx;
        this.setMotionEstimation = setMotionEstimation;
    }


    public static CoderVideo create(int idx, boolean setMotionEstimation) {
        return new CoderVideo(idx, setMotionEstimation);
    }

    /**
     *
     * @param inputCodec
     * @param container
     * @param idx         : NA means auto select
     * @return
     */
    public static CoderVideo create(String inputCodec, Container container, int idx) {
        return create(inputCodec, container, idx, true);
    }

    /**
     * create a video coder based on output container and input codec
     */
    private static CoderVideo create(String inputCodec, Container container, int idx, boolean setMotionEstimation) {
        // When no index is given, an input of mpeg4, h264 or vp8 keeps its own encoder; vp9, any
        // other name or null falls through to the container default.
        if (idx == CS.VIDEO_CODEC_INDEX_UNDEFINED) {
            if (INPUT_VIDEO_CODECS[1].equals(inputCodec)) {
                return new CoderVideo(IDX_MPEG4, setMotionEstimation);
            } else if (INPUT_VIDEO_CODECS[0].equals(inputCodec)) {
                return new CoderVideo(IDX_H264, setMotionEstimation);
            } else if (INPUT_VIDEO_CODECS[2].equals(inputCodec)) {
                return new CoderVideo(IDX_VP8, setMotionEstimation);
            } else {
                return getDefaultVideoCodec(container, setMotionEstimation);
            }
        } else {
            return new CoderVideo(idx, setMotionEstimation);
        }
    }

    public static CoderVideo createAlternativeCoder(CoderVideo origin) {
        // Swaps H264 and MPEG4, sends any other index to H264, and always re-enables motion
        // estimation.
        int idx = (origin.idx == IDX_H264 ? IDX_MPEG4 : IDX_H264);
        return new CoderVideo(idx, true);
    }

    public static CoderVideo createNotSetMotionEstimation(String inputCodec, Container container, int idx) {
        return create(inputCodec, container, idx, false);
    }

    // picks the encoder by output container index
    private static CoderVideo getDefaultVideoCodec(Container container, boolean setMotionEstimation) {
        // For example, a WEBM container gives VP8 and a TS container gives MPEG2.
        switch (container.getContainerIdx()) {
            case ContainerVideo.IDX_3GP:
            case ContainerVideo.IDX_MP4:
            case ContainerVideo.IDX_AVI:
            case ContainerVideo.IDX_MOV:
            case ContainerVideo.IDX_MKV:
                return new CoderVideo(IDX_MPEG4, setMotionEstimation);
            case ContainerVideo.IDX_VOB:
            case ContainerVideo.IDX_M2TS:
            case ContainerVideo.IDX_MTS:
            case ContainerVideo.IDX_TS:
                return new CoderVideo(IDX_MPEG2, setMotionEstimation);
            case ContainerVideo.IDX_MPG:
                return new CoderVideo(IDX_MPEG1, setMotionEstimation);
            case ContainerVideo.IDX_FLV:
                return new CoderVideo(IDX_H264, setMotionEstimation);
            case ContainerVideo.IDX_WMV:
            case ContainerVideo.IDX_ASF:
                return new CoderVideo(IDX_MSMPEG4_V3, setMotionEstimation);
            case ContainerVideo.IDX_WEBM:
                return new CoderVideo(IDX_VP8, setMotionEstimation);
            default:
                // If the assertion does not stop execution, an unknown container still gets MPEG4.
                Assertion.shouldNeverReachHere();
                return new CoderVideo(IDX_MPEG4, setMotionEstimation);
        }
    }

    public void addVideoCodec(Command mCommand) {
        mCommand.addArgument("-c:v", VIDEO_ENCODERS[idx]);
        if (idx == IDX_DIVX) {
            mCommand.addArgument(VTAG, XVID);
        }
        // These libvpx options favour encoding speed over quality for VP8 and VP9.
        if (idx == IDX_VP8 || idx == IDX_VP9) {
            mCommand.addArgument("-deadline", "realtime");
            mCommand.addArgument("-cpu-used", "15");
        }
    }

    public String getCodecString() {
        return VIDEO_ENCODERS[idx];
    }

    public int getIdx() {
        return idx;
    }

    /**
     * Returns false when the encoder keeps the input codec. h264, vp8 and vp9 are matched by name
     * to their index; any other input counts as unchanged only if it equals the encoder string,
     * such as "mpeg4" for MPEG4 or DIVX.
     */
    public boolean isCodecUpdate(String vcodec) {
        if (INPUT_VIDEO_CODECS[0].equals(vcodec) && idx == IDX_H264) {
            return false;
        } else if (INPUT_VIDEO_CODECS[2].equals(vcodec) && idx == IDX_VP8) {
            return false;
        } else if (INPUT_VIDEO_CODECS[3].equals(vcodec) && idx == IDX_VP9) {
            return false;
        } else if (HashEqualUtils.areEqual(vcodec, VIDEO_ENCODERS[idx])) {
            return false;
        } else {
            return true;
        }
    }

    public void maybeSetMotionEstimation(Command mCommand) {
        if (idx == IDX_MPEG4 && setMotionEstimation) {
            // do not detect anything and just save some time
            mCommand.addArgument("-me_method", "zero");
        }
    }

    @Override
    public boolean useProFeature() {
        // Indices 2 and above, MPEG2 through VP9, count as premium.
        return idx > IDX_MPEG4;
    }
}
