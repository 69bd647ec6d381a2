/*
 * Builds the fixed conversion profiles that seed the profile table. Each has a fixed id, type 0,
 * and a display name and output folder supplied by the caller. Any setting a method does not set
 * keeps the ConversionProfileBuilder default. The ids matter beyond this class: DatabaseProfile's
 * migrations match rows by ids 2 to 5 and 5000, and treat other ids above 6 as user profiles.
 */
package roman10.media.converterv2.database;

import android.support.annotation.NonNull;

import roman10.model.ConversionProfile;
import roman10.model.ConversionProfileBuilder;

public class DatabaseProfileBuiltIns {
    /**
     * Id 5 is the id matched by AUDIO_PROFILE in DatabaseProfile. This profile sets only
     * container, times, audio settings and path.
     */
    public static ConversionProfile getAudioProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(5).setName(profileName)
                .setContainerIdx(0)
                .setStartTimeSecs(0).setEndTimeSecs(0)
                .setAudioCodecIdx(1)
                .setAudioModeIdx(0)
                .setAudioQualityIdx(0)
                .setAudioSampleRateIdx(0)
                .setAudioChannelIdx(0)
                .setSaveToPath(outputPath)
                .setType(0).createConversionProfile();
    }

    /**
     * Sets only the name, zero start and end times, the path and the type.
     */
    public static ConversionProfile getDefaultProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(1)
                .setName(profileName).setStartTimeSecs(0).setEndTimeSecs(0)
                .setSaveToPath(outputPath).setType(0)
                .createConversionProfile();
    }

    /**
     * Like getManualProfile, but with no video bitrate and with audio codec as its only audio
     * setting.
     */
    public static ConversionProfile getKeepQualityProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(3).setName(profileName)
                .setContainerIdx(0).setStartTimeSecs(0)
                .setEndTimeSecs(0).setVideoCodecIdx(1).setVideoFPSIdx(0)
                .setVideoResIdx(0).setSaveToPath(outputPath)
                        .setAudioCodecIdx(1).setType(0)
                .createConversionProfile();
    }

    public static ConversionProfile getManualProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(4).setName(profileName).setContainerIdx(0)
                .setStartTimeSecs(0).setEndTimeSecs(0).setVideoCodecIdx(1).setVideoFPSIdx(0)
                .setVideoResIdx(0).setVideoBitrateIdx(0)
                .setAudioCodecIdx(1).setAudioModeIdx(0)
                .setAudioQualityIdx(0).setAudioSampleRateIdx(0)
                .setAudioChannelIdx(0).setSaveToPath(outputPath)
                .setType(0).createConversionProfile();
    }

    /**
     * Same settings as getReduceSizeProfile except that no target size is set. Id 4999 keeps it
     * out of the user range above 5000.
     */
    public static ConversionProfile getMinSizeProfile(@NonNull String profileName, @NonNull String outputPath) {
        return new ConversionProfileBuilder()
                .setProfileId(4999).setName(profileName).setContainerIdx(0)
                .setStartTimeSecs(0).setEndTimeSecs(0).setVideoCodecIdx(0)
                .setVideoFPSIdx(0).setVideoResIdx(0)
                .setAudioCodecIdx(1).setAudioModeIdx(0)
                .setAudioQualityIdx(2)
                .setAudioSampleRateIdx(0).setAudioChannelIdx(1)
                .setSaveToPath(outputPath).setType(0).createConversionProfile();
    }

    /**
     * The only built-in here that sets a target size.
     */
    public static ConversionProfile getReduceSizeProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(2).setName(profileName)
                .setTargetSize(5f).setContainerIdx(0)
                .setStartTimeSecs(0).setEndTimeSecs(0).setVideoCodecIdx(0)
                .setVideoFPSIdx(0).setVideoResIdx(0)
                .setAudioCodecIdx(1).setAudioModeIdx(0)
                .setAudioQualityIdx(2)
                .setAudioSampleRateIdx(0).setAudioChannelIdx(1)
                .setSaveToPath(outputPath).setType(0).createConversionProfile();
    }

    /**
     * Sets only the rotation index, the path and the type; container and times are left at the
     * builder defaults.
     */
    public static ConversionProfile getRotateProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(6).setName(profileName)
                .setRotateIdx(0).setSaveToPath(outputPath).setType(0).createConversionProfile();
    }

    /**
     * The settings of getManualProfile without any audio setting, under id 5000, which the v2→v3
     * migration excludes from moving.
     */
    public static ConversionProfile getVideoOnlyProfile(String profileName, String outputPath) {
        return new ConversionProfileBuilder().setProfileId(5000).setName(profileName).setContainerIdx(0)
                .setStartTimeSecs(0).setEndTimeSecs(0).setVideoCodecIdx(1).setVideoFPSIdx(0)
                .setVideoResIdx(0).setVideoBitrateIdx(0)
                .setSaveToPath(outputPath).setType(0).createConversionProfile();
    }
}
