/*
 * Picks the output frame size and writes it as "-s WIDTHxHEIGHT". The size comes from a preset
 * index, a custom width and height, or the source size. Index 0 keeps the source size but shrinks
 * it for previews, while unlisted indices keep the source unless it exceeds a maximum, in which
 * case a fixed size is chosen by aspect ratio. Instances are immutable values compared by width
 * and height, and they can be passed through an Android Parcel.
 */
package roman10.media.converterv2.commands.models.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import ixlevel.utils.HashEqualUtils;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.options.models.video.Resolution;

public final class ResolutionVideo implements Parcelable, PremiumCheck {
    private static final int NA = -2;
    /**
     * Preview scaling happens only when both sides exceed this value.
     */
    private static final int SMALL_RES_THRESHOLD = 480;
    public final int width;
    public final int height;

    public ResolutionVideo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ResolutionVideo create(final @Nullable ResolutionVideo sourceResolution, final int resolutionIdx, final int userSettingsWidth, final int userSettingsHeight, final @Nullable ResolutionVideo maxResolution) {
        // Same as the full overload with isPreview false, so index 0 returns the source size
        // unscaled.
        return create(sourceResolution, false, resolutionIdx, userSettingsWidth, userSettingsHeight, maxResolution);
    }

    /**
     * please note the order of resolution width and height matter.
     */
    public static ResolutionVideo create(final @Nullable ResolutionVideo sourceResolution, boolean isPreview, final int resolutionIdx, final int userSettingsWidth, final int userSettingsHeight, final @Nullable ResolutionVideo maxResolution) {
        switch (resolutionIdx) {
            case 0:
                // An unknown or non-positive source size falls back to 640x480.
                if (sourceResolution == null || sourceResolution.width <= 0 || sourceResolution.height <= 0) {
                    return new ResolutionVideo(640, 480);
                }
                if (isPreview == true) {
                    //scale to smaller, but can only scale if both source resolution width and height are large enough
                    if (sourceResolution.width <= SMALL_RES_THRESHOLD || sourceResolution.height <= SMALL_RES_THRESHOLD) {
                        return sourceResolution;
                    }
                    //check for 4:3
                    float aspectRatio = getAspectRatio(sourceResolution.width, sourceResolution.height);
                    // For example, 1440x1080 gives 1.333 and becomes 480x360, while 1920x1080
                    // gives 1.778 and becomes 640x360.
                    if (aspectRatio >= 1.31f && aspectRatio <= 1.35f) {
                        return new ResolutionVideo(480, 360);
                    }
                    //check for 16:9
                    if (aspectRatio >= 1.76 && aspectRatio <= 1.79) {
                        return new ResolutionVideo(640, 360);
                    }
                    //scale bigger side to 640 and maintain aspect ratio
                    if (sourceResolution.width > sourceResolution.height) {
                        return new ResolutionVideo(640, 640 * sourceResolution.height / sourceResolution.width);
                    } else {
                        return new ResolutionVideo(640 * sourceResolution.width / sourceResolution.height, 640);
                    }
                } else {
                    return sourceResolution;
                }
            case 1:
                return new ResolutionVideo(176, 144);
            case 2:
                return new ResolutionVideo(320, 240);
            case 3:
                return new ResolutionVideo(480, 360);
            case 4:
                return new ResolutionVideo(640, 360);
            case 5:
                return new ResolutionVideo(640, 480);
            case 6:
                return new ResolutionVideo(800, 600);
            case 7:
                return new ResolutionVideo(960, 720);
            case 8:
                return new ResolutionVideo(1024, 768);
            case 9:
                return new ResolutionVideo(1280, 720);
            case 10:
                return new ResolutionVideo(1920, 1080);
            case 11:
                return new ResolutionVideo(2048, 1080);
            case 12:
                return new ResolutionVideo(2048, 858);
            case 13:
                return new ResolutionVideo(2560, 1440);
            case 14:
                return new ResolutionVideo(2560, 1600);
            case 15:
                return new ResolutionVideo(4096, 2160);
            case Resolution.IDX_SPECIFY:
                // The user's width and height are used as given, with no check against the source
                // or a maximum.
                return new ResolutionVideo(userSettingsWidth, userSettingsHeight);
            default:
                if (sourceResolution == null || sourceResolution.width <= 0 || sourceResolution.height <= 0) {
                    return new ResolutionVideo(640, 480);
                }
                // With no maximum, any valid source size is kept as is.
                if (maxResolution == null) {
                    return sourceResolution;
                }
                // The longer side is compared to the maximum's width and the shorter side to its
                // height, so a portrait source is judged the same as its landscape twin.
                if (Math.max(sourceResolution.width, sourceResolution.height) <= maxResolution.width
                        && Math.min(sourceResolution.width, sourceResolution.height) <= maxResolution.height) {
                    return sourceResolution;
                }
                //select directly using predefined resolution
                double aspectRatio2 = getAspectRatio(sourceResolution.width, sourceResolution.height);
                if (aspectRatio2 < 1.34) {
                    return new ResolutionVideo(640, 480);
                } else if (aspectRatio2 > 1.34 && aspectRatio2 < 1.51) {
                    return new ResolutionVideo(720, 480);
                } else {
                    return new ResolutionVideo(640, 360);
                }

        }
    }

    private static float getAspectRatio(int w, int h) {
        // Divides the longer side by the shorter, so the result is always at least 1 and
        // orientation does not change it.
        return (w > h ? (w * 1.0f / h) : (h * 1.0f / w));
    }

    public static String getVideoResolutionString(ResolutionVideo resolution) {
        if (resolution == null) {
            return "N/A";
        }
        return resolution.toString();
    }


    public void addResolution(Command mCommand) {
        mCommand.addArgument("-s", width + "x" + height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolutionVideo)) {
            return false;
        }

        ResolutionVideo other = (ResolutionVideo) o;
        return HashEqualUtils.areEqual(width, other.width) &&
                HashEqualUtils.areEqual(height, other.height);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal objects share a hash.
        return HashEqualUtils.accumulateHashCode(HashEqualUtils.accumulateHashCode(17, HashEqualUtils.hashPrimitive(width)), HashEqualUtils.hashPrimitive(height));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width is written before height, and the Parcel constructor reads them back in the same
        // order.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected ResolutionVideo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel as the Parcelable contract
     * requires.
     */
    public static final Parcelable.Creator<ResolutionVideo> CREATOR = new Parcelable.Creator<ResolutionVideo>() {
        public ResolutionVideo createFromParcel(Parcel source) {
            return new ResolutionVideo(source);
        }

        public ResolutionVideo[] newArray(int size) {
            return new ResolutionVideo[size];
        }
    };

    @Override
    public boolean useProFeature() {
        return false;
    }
}
