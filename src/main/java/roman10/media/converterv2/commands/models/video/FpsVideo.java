/*
 * Resolves the output frame rate from a mode index, the source rate and a custom value, then
 * writes it as "-r" with two decimals. isUpdated compares the result against the source rate.
 * useProFeature is always false, since every create path uses the one-argument constructor.
 */
package roman10.media.converterv2.commands.models.video;

import java.util.Locale;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.options.models.video.FrameRate;

public class FpsVideo implements PremiumCheck {
    private static final int NA = -2;
    private static final int AUTO_SELECT = 0;
    private static final int FPS_24 = 1;
    private static final int FPS_2398 = 2;
    private static final int FPS_25 = 3;
    private static final int FPS_2997 = 4;
    private static final int FPS_30 = 5;
    private static final int FPS_50 = 6;
    private static final int MAX_FPS = 60;
    private static final int DEFAULT_FPS = 24;
    private final float fps;
    private final boolean useProFeature;

    private FpsVideo(float fps) {
        this(fps, false);
    }

    private FpsVideo(float fps, boolean useProFeature) {
        this.fps = fps;
        this.useProFeature = useProFeature;
    }


    public static FpsVideo create(float inputFps, int mode, int specifiedFpsValue) {
        switch (mode) {
            case NA:
            case AUTO_SELECT:
                // A negative source rate means unknown and gets the default; a known rate is kept
                // but capped, so 120 becomes 60.
                if (inputFps < 0) {
                    return new FpsVideo(DEFAULT_FPS);
                }//also allow auto-select high FPS
                return new FpsVideo(Math.min(inputFps, MAX_FPS));
            case FPS_24:
                return new FpsVideo(24);
            case FPS_2398:
                return new FpsVideo(23.98f);
            case FPS_25:
                return new FpsVideo(25);
            case FPS_2997:
                return new FpsVideo(29.97f);
            case FPS_30:
                return new FpsVideo(30);
            case FPS_50:
                return new FpsVideo(50);
            case FrameRate.IDX_SPECIFY:
                // custom value, given in hundredths of a frame per second
                return new FpsVideo(specifiedFpsValue / 100.0f);
            default:
                return new FpsVideo(DEFAULT_FPS);
        }
    }

    public void addFps(Command command) {
        // Locale.US keeps a dot as the decimal separator on any device locale, so 23.98f becomes
        // "23.98".
        command.addArgument("-r", String.format(Locale.US, "%.2f", fps));
    }

    public float getValue() {
        return fps;
    }

    public boolean isUpdated(float inputFps) {
        // The comparison is exact, so any difference in the float value, however small, counts as
        // updated.
        return  0 != Float.compare(fps, inputFps);
    }

    @Override
    public boolean useProFeature() {
        return useProFeature;
    }
}
