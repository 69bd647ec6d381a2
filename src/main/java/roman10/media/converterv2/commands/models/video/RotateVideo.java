/*
 * Converts a rotation choice into a single "-vf" filter string. Preset indices map to fixed rotate
 * or flip filters, and a custom angle in degrees becomes a rotate expression in radians. create
 * returns null for an unknown index, so callers must check the result before calling addRotation.
 */
package roman10.media.converterv2.commands.models.video;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class RotateVideo implements PremiumCheck {
    private static final int IDX_CLOCKWISE_90 = 0;
    private static final int IDX_COUNTER_CLOCKWISE_90 = 1;
    private static final int IDX_180 = 2;
    private static final int IDX_VFLIP = 3;
    private static final int IDX_HFLIP = 4;
    private static final int IDX_SPECIFY = 5;
    private final String rotation;

    private RotateVideo(String rotation) {
        this.rotation = rotation;
    }

    public static RotateVideo create(int rotationIndex, float rotationAngle) {
        String vf = null;
        switch (rotationIndex) {
            case IDX_CLOCKWISE_90:
                vf = "rotate=PI/2";
                break;
            case IDX_COUNTER_CLOCKWISE_90:
                vf = "rotate=-PI/2";
                break;
            case IDX_180:
                vf = "rotate=PI";
                break;
            case IDX_VFLIP:
                vf = "vflip";
                break;
            case IDX_HFLIP:
                vf = "hflip";
                break;
            case IDX_SPECIFY:
                // Removes whole turns while keeping the sign, because the int cast truncates: 450
                // becomes 90 and -450 becomes -90.
                float ratio = rotationAngle - (int) (rotationAngle / 360) * 360;
                float ratioDouble = 180.0f / ratio;
                // The angle is written as PI divided by 180/angle, so 90 gives "rotate=PI/2.0" and
                // -90 gives "rotate=PI/-2.0".
                vf = "rotate=PI/" + ratioDouble;
                break;
            default:
                // If the assertion does not stop execution, an unknown index yields null.
                Assertion.assertTrue(false);
                return null;
        }
        return new RotateVideo(vf);
    }

    public void addRotation(Command command) {
        command.addArgument("-vf", rotation);
    }

    @Override
    public boolean useProFeature() {
        return false;
    }
}
