/*
 * Turns a chosen video bitrate in kbps into encoder arguments. The mode-based create overload
 * resolves the user's mode, the source bitrate and an optional cap into one value, and
 * maybeAddBitrate later writes that value into a Command. The codec index is fixed at construction
 * and only decides whether VP8/VP9 rate bounds are added as well.
 */
package roman10.media.converterv2.commands.models.video;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class BitrateVideo implements PremiumCheck {
    private static final int NA = -2;
    private static final int AUTO_SELECT = 0;
    private static final int SPECIFY = 1;
    private static final int DEFAULT_BITRATE = 800;
    private final int bitrate;
    /**
     * Is -1 when no codec index was given, which matches neither VP8 nor VP9, so only "-vb" is
     * written.
     */
    private int codecIdx;

    private BitrateVideo(int bitrate) {
        this(bitrate, -1);
    }

    private BitrateVideo(int bitrate, int codecIdx) {
        this.bitrate = bitrate;
        this.codecIdx = codecIdx;
    }

    /**
     * create a bitrate linked to a encoder/resolution already.
     */
    public static BitrateVideo create(int bitrate) {
        return new BitrateVideo(bitrate);
    }

    public static BitrateVideo create(int bitrate, int codecIdx) {
        return new BitrateVideo(bitrate, codecIdx);
    }

    /**
     * create a bitrate linked to the video.
     */
    public static BitrateVideo create(int kbps, int mode, int specifiedKbps, int maxVideoKbps) {
        // Auto modes keep the source bitrate, default to 800 when it is unknown, and then clamp it
        // to a positive cap: kbps 0 with maxVideoKbps 500 becomes 800 and then 500.
        switch (mode) {
            case NA:
            case AUTO_SELECT:
                if (kbps <= 0) {
                    kbps = DEFAULT_BITRATE;
                }
                if (maxVideoKbps > 0) {
                    kbps = Math.min(kbps, maxVideoKbps);
                }
                return new BitrateVideo(kbps);
            case SPECIFY:
                return new BitrateVideo(specifiedKbps);
            default:
                return new BitrateVideo(DEFAULT_BITRATE);
        }
    }

    public static BitrateVideo createForNotSet() {
        // -1 is not positive, so maybeAddBitrate writes nothing for this instance.
        return new BitrateVideo(-1);
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isUpdated(int inputBitrate) {
        return bitrate != inputBitrate;
    }

    public void maybeAddBitrate(Command command) {
        if (bitrate > 0) {
            // For example, a bitrate of 800 becomes "800k".
            String bitrateStr = bitrate + "k";
            command.addArgument("-vb", bitrateStr);
            // Giving the min and max rate the same value as the target holds VP8/VP9 output to
            // that bitrate.
            if (codecIdx == CoderVideo.IDX_VP8 || codecIdx == CoderVideo.IDX_VP9) {
                //need to specify min/max bitrate
                command.addArgument("-minrate", bitrateStr);
                command.addArgument("-maxrate", bitrateStr);
            }
        }
    }

    @Override
    public boolean useProFeature() {
        return false;
    }
}
