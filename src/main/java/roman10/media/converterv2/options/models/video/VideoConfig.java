/*
 * Keeps the video encoding choices for a conversion as codec, frame rate, resolution, bitrate and
 * rotation option objects, plus the codec list offered for the current container.
 * onContainerUpdated rebuilds that list and picks the container's default codec, or marks the
 * codec unset for audio-only or unset containers. The maybeUpdate methods change one index and
 * report whether it changed. Where the stored explicit value is not positive, they write in a
 * positive one, so a specify option starts from a usable number.
 */
package roman10.media.converterv2.options.models.video;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roman10.media.converterv2.options.models.AudioContainer;
import roman10.media.converterv2.options.models.Container;
import roman10.media.converterv2.options.models.FormatsConstants;
import roman10.model.ConversionProfile;

public class VideoConfig {
    private final VideoCodec videoCodec;
    private final FrameRate frameRate;
    private final Resolution resolution;
    private final VideoBitrate videoBitrate;
    private final Rotation rotation;

    /**
     * Final and refreshed in place by VideoCodec, so views from getVideoCodecList show later
     * refreshes. It stays empty until a video container is applied.
     */
    private final List<String> codecList;

    public VideoConfig(Context context, int videoCodecId, int videoFPSId, int videoFPSVal,
                       int videoResId, int videoWidth, int videoHeight, int videoBitrateId,
                       int videoBitrateVal, int rotIdx, float rotateVal) {
        this.videoCodec = new VideoCodec(context, videoCodecId);
        this.frameRate = new FrameRate(videoFPSId, videoFPSVal);
        this.resolution = new Resolution(videoResId, videoWidth, videoHeight);
        this.videoBitrate = new VideoBitrate(videoBitrateId, videoBitrateVal);
        this.rotation = new Rotation(rotIdx, rotateVal);

        // Only an initial capacity.
        this.codecList = new ArrayList<>(videoCodec.getNumberOfCodecs());
    }

    public int getRotateIdx() {
        return rotation.getIdx();
    }

    public float getRotateValue() {
        return rotation.getRotateValue();
    }

    public int getVideoBitrate() {
        return videoBitrate.getBitrate();
    }

    public int getVideoBitrateIdx() {
        return videoBitrate.getIdx();
    }

    public int getVideoCodecIdx() {
        return videoCodec.getIdx();
    }

    public List<String> getVideoCodecList() {
        return Collections.unmodifiableList(codecList);
    }

    /**
     * Position of the current codec in the list for the given container index, as computed by
     * VideoCodec.
     */
    public int getVideoCodecPosition(int containerIdx) {
        return videoCodec.getPosition(containerIdx);
    }

    public int getVideoFPSIdx() {
        return frameRate.getIdx();
    }

    public int getVideoFPSValue() {
        return frameRate.getVideoFPSValue();
    }

    public int getVideoResHeight() {
        return resolution.getHeight();
    }

    public int getVideoResIdx() {
        return resolution.getIdx();
    }

    public int getVideoResWidth() {
        return resolution.getWidth();
    }

    /**
     * Tests the candidate index, not the stored one; in FrameRate only index 7 answers true.
     */
    public boolean isFpsRequirePremium(int idx) {
        return frameRate.requirePremium(idx);
    }

    /**
     * Delegates to Resolution with the candidate index.
     */
    public boolean isVideoResRequirePremium(int idx) {
        return resolution.requirePremium(idx);
    }

    /**
     * An unchanged index returns false and leaves width and height untouched.
     */
    public boolean maybeUpdateResolutionIdx(int resolutionIdx) {
        if (this.resolution.getIdx() == resolutionIdx) {
            return false;
        }
        this.resolution.setIdx(resolutionIdx);
        // Index 16 is a user-specified size; fall back to 640x480 when none is set
        if (resolutionIdx == Resolution.IDX_SPECIFY) {
            // Each side is checked on its own: a stored width of 1280 with height 0 becomes
            // 1280x480.
            this.resolution.setWidth(this.resolution.getWidth() > 0 ? this.resolution.getWidth()
                    : 640);

            this.resolution.setHeight(this.resolution.getHeight() > 0 ? this.resolution.getHeight()
                    : 480);
        }
        return true;
    }

    public boolean maybeUpdateRotationIdx(int rotateIdx) {
        if (rotation.getIdx() == rotateIdx) {
            return false;
        }
        rotation.setIdx(rotateIdx);
        // Values that are not positive, such as -90 or 0, become 90 when the specify index is
        // chosen; any other index keeps the stored value.
        if (rotation.getIdx() == Rotation.IDX_SPECIFY
                && rotation.getRotateValue() <= 0) {
            rotation.setRotateValue(90);
        }
        return true;
    }


    public boolean maybeUpdateVideoBitrateIdx(int bitrateIdx) {
        if (videoBitrate.getIdx() == bitrateIdx) {
            return false;
        }
        videoBitrate.setIdx(bitrateIdx);
        // This applies on any index change, not only the specify one: a stored bitrate of 0
        // becomes 800 even when the new index is a preset.
        if (videoBitrate.getBitrate() <= 0) {
            videoBitrate.setBitrate(VideoBitrate.INIT_BITRATE_SPECIFY_VALUE);
        }
        return true;
    }

    /**
     * Maps the list position for this container to a codec index. Unlike an audio codec change,
     * nothing else is reset.
     */
    public boolean maybeUpdateVideoCodecIdx(int containerIdx, int codecPosition) {
        int newVideoCodecIdx = videoCodec.convertPositionToIdx(containerIdx, codecPosition);
        if (videoCodec.getIdx() == newVideoCodecIdx) {
            return false;
        }
        videoCodec.setIdx(newVideoCodecIdx);
        return true;
    }

    public boolean maybeUpdateVideoFPSIdx(int fpsIdx) {
        if (frameRate.getIdx() == fpsIdx) {
            return false;
        }
        frameRate.setIdx(fpsIdx);
        // Only index 7 writes a value, and only when the stored one is not positive.
        if (fpsIdx == FrameRate.IDX_SPECIFY
                && frameRate.getVideoFPSValue() <= 0) {
            frameRate.setVideoFPSValue(2400);
        }
        return true;
    }

    /**
     * Audio-only and unset containers mark the codec unset and return without touching the list.
     */
    public void onContainerUpdated(@NonNull ConversionProfile profile, Container container) {
        if (container instanceof AudioContainer
                || container.getContainerIdx() == FormatsConstants.NA) {
            videoCodec.setIdx(FormatsConstants.NA);
            return;
        }

        videoCodec.updateVideoCodecList(container.getContainerIdx(), codecList);
        // The list is rebuilt first. The default codec then depends on whether the profile is a
        // reduce-size or min-size one.
        videoCodec.setIdx(container.getDefaultVideoCodec(profile.isReduceSizeProfile()
                || profile.isMinSizeProfile()));
    }

    /**
     * These setters write straight through, without the value seeding done by the maybeUpdate
     * methods.
     */
    public void setRotationIdx(int rotationIdx) {
        rotation.setIdx(rotationIdx);
    }

    public void setRotationValue(float rotationValue) {
        rotation.setRotateValue(rotationValue);
    }

    public void setVideoBitrate(int bitrate) {
        videoBitrate.setBitrate(bitrate);
    }

    public void setVideoBitrateIdx(int videoBitrateIdx) {
        videoBitrate.setIdx(videoBitrateIdx);
    }

    public void setVideoCodecIdx(int videoCodecIdx) {
        videoCodec.setIdx(videoCodecIdx);
    }

    public void setVideoFPSIdx(int videoFPSIdx) {
        this.frameRate.setIdx(videoFPSIdx);
    }

    public void setVideoFPSValue(int videoFPSVal) {
        this.frameRate.setVideoFPSValue(videoFPSVal);
    }

    public void setVideoResHeight(int videoHeight) {
        this.resolution.setHeight(videoHeight);
    }

    public void setVideoResIdx(int videoResIdx) {
        this.resolution.setIdx(videoResIdx);
    }

    public void setVideoResWidth(int videoWidth) {
        this.resolution.setWidth(videoWidth);
    }
}
