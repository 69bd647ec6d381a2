/*
 * Keeps the audio encoding choices for a conversion as six option objects, each holding an index
 * and some also an explicit value, plus the codec and sample-rate lists offered for the current
 * container and codec. A container change runs through onContainerUpdated into
 * onAudioCodecUpdated, which also refreshes the sample-rate list, and both lists start empty until
 * those calls fill them. The maybeUpdate methods change one option, report whether it actually
 * changed, and some restore unset options from a ConversionProfile. FormatsConstants.NA is the
 * shared unset marker that these resets read and write.
 */
package roman10.media.converterv2.options.models.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roman10.media.converterv2.options.models.Container;
import roman10.media.converterv2.options.models.FormatsConstants;
import roman10.model.ConversionProfile;

public class AudioConfig {
    private final AudioCodec audioCodec;
    private final AudioMode audioMode;
    private final AudioQuality audioQuality;
    private final SampleRate sampleRate;
    private final AudioBitrate audioBitrate;
    private final Channel channel;

    /**
     * Both lists are final and refreshed in place by AudioCodec and SampleRate, so the read-only
     * views returned by the getters show later refreshes.
     */
    private final List<String> codecList;
    private final List<String> sampleRateList;

    public AudioConfig(Context context, int audioCodecIdx, int audioModeIdx,
                       int audioQualityIdx, int audioSampleRateIdx, int audioSampleRateVal,
                       int audioBitrateIdx, int audioBitrateVal, int audioChannelIdx) {
        this.audioCodec = new AudioCodec(context, audioCodecIdx);
        this.audioMode = new AudioMode(audioModeIdx);
        this.audioQuality = new AudioQuality(audioQualityIdx);
        this.sampleRate = new SampleRate(context, audioSampleRateIdx, audioSampleRateVal);
        this.audioBitrate = new AudioBitrate(audioBitrateIdx, audioBitrateVal);
        this.channel = new Channel(audioChannelIdx);

        // Only an initial capacity; each list stays empty until a container or codec update fills
        // it.
        this.codecList = new ArrayList<>(audioCodec.getNumberOfCodces());
        this.sampleRateList = new ArrayList<>(this.sampleRate.getNumberOfSampleRates());
    }

    /**
     * Must run after audioCodec holds its new index, because both the reset below and the
     * sample-rate refresh read it. When the codec is not 2 or 7 and mode is unset, mode, quality
     * and bitrate are restored from the profile as a group.
     */
    private void onAudioCodecUpdated(ConversionProfile profile) {
        // Codecs 2 and 7 clear mode, quality and bitrate (-2 marks an option as unset)
        if (audioCodec.getIdx() == 2
                || audioCodec.getIdx() == 7) {
            audioMode.setIdx(FormatsConstants.NA);
            audioQuality.setQualityIdx(FormatsConstants.NA);
            audioBitrate.setIdx(FormatsConstants.NA);
        } else if (audioMode.getIdx() == FormatsConstants.NA) {
            audioMode.setIdx(profile.audioModeIdx);
            audioQuality.setQualityIdx(profile.audioQualityIdx);
            audioBitrate.setIdx(profile.audioBitrateIdx);
        }

        // Rebuilds the sample-rate list for the new codec; setAudioCodecIdx skips this step.
        sampleRate.updateSampleRateList(audioCodec, sampleRateList);
    }

    /**
     * Fills sample rate and channel from the profile only when they are unset, so an earlier user
     * choice survives a mode change.
     */
    private void restoreAudioSampleRateAndChannel(ConversionProfile profile) {
        if (sampleRate.getIdx() == FormatsConstants.NA) {
            sampleRate.setIdx(profile.audioSampleRateIdx);
        }
        if (channel.getIdx() == FormatsConstants.NA) {
            channel.setIdx(profile.audioChannelIdx);
        }
    }

    public int getAudioBitrate() {
        return audioBitrate.getValue();
    }

    public int getAudioBitrateIdx() {
        return audioBitrate.getIdx();
    }

    public int getAudioChannelIdx() {
        return channel.getIdx();
    }

    public int getAudioCodecIdx() {
        return audioCodec.getIdx();
    }

    public List<String> getAudioCodecList() {
        return Collections.unmodifiableList(codecList);
    }

    /**
     * Position of the current codec within the list built for this container, as computed by
     * AudioCodec.
     */
    public int getAudioCodecPosition(Container container) {
        return audioCodec.getPosition(container);
    }

    public int getAudioModeIdx() {
        return audioMode.getIdx();
    }

    public int getAudioQualityIdx() {
        return audioQuality.getQualityIdx();
    }

    public int getAudioSampleRate() {
        return sampleRate.getValue();
    }

    public int getAudioSampleRateIdx() {
        return sampleRate.getIdx();
    }

    public List<String> getAudioSampleRateList() {
        return Collections.unmodifiableList(sampleRateList);
    }

    public int getAudioSampleRatePosition() {
        return sampleRate.getPosition(audioCodec);
    }

    /**
     * Returns true only when the index really changes, so a repeated selection does nothing and
     * reports false.
     */
    public boolean maybeUpdateAudioBitrateIdx(int bitrateIdx) {
        if (audioBitrate.getIdx() == bitrateIdx) {
            return false;
        }
        audioBitrate.setIdx(bitrateIdx);
        return true;
    }

    public boolean maybeUpdateAudioChannelIdx(int channelIdx) {
        if (channel.getIdx() == channelIdx) {
            return false;
        }
        channel.setIdx(channelIdx);
        return true;
    }

    /**
     * The position is first mapped to a codec index for this container. On a change,
     * onAudioCodecUpdated clears or restores mode, quality and bitrate and rebuilds the
     * sample-rate list.
     */
    public boolean maybeUpdateAudioCodecIdx(ConversionProfile profile, Container container,
                                            int audioCodecPosition) {
        int newCodecIdx = audioCodec.convertPositionToIdx(container, audioCodecPosition);
        if (audioCodec.getIdx() == newCodecIdx) {
            return false;
        }
        audioCodec.setIdx(newCodecIdx);
        onAudioCodecUpdated(profile);
        return true;
    }

    public boolean maybeUpdateAudioMode(int mode, ConversionProfile profile) {
        if (audioMode.getIdx() == mode) {
            return false;
        }
        audioMode.setIdx(mode);

        // Choosing the profile's own mode brings back the profile's quality and bitrate together.
        if (mode == profile.audioModeIdx) {
            audioQuality.setQualityIdx(profile.audioQualityIdx);
            audioBitrate.setIdx(profile.audioBitrateIdx);
            restoreAudioSampleRateAndChannel(profile);
        } else {
            // Mode 0 sets quality index 0 and clears bitrate, and mode 1 sets bitrate index 0 and
            // clears quality. Other modes change only the mode index. Example: with profile mode
            // 1, picking mode 0 gives quality 0 and bitrate NA.
            switch (mode) {
                case 0:
                    audioQuality.setQualityIdx(0);
                    audioBitrate.setIdx(FormatsConstants.NA);
                    restoreAudioSampleRateAndChannel(profile);
                    break;
                case 1:
                    audioQuality.setQualityIdx(FormatsConstants.NA);
                    audioBitrate.setIdx(0);
                    restoreAudioSampleRateAndChannel(profile);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    public boolean maybeUpdateAudioQuality(int quality) {
        if (audioQuality.getQualityIdx() == quality) {
            return false;
        }
        audioQuality.setQualityIdx(quality);
        return true;
    }


    /**
     * Unlike the other maybeUpdate methods, this returns nothing. The position is mapped through
     * the current codec, so the codec must be set first.
     */
    public void maybeUpdateAudioSampleRateIdx(int position) {
        int idx = sampleRate.convertPositionToIdx(audioCodec, position);
        if (idx == sampleRate.getIdx()) {
            return;
        }
        sampleRate.setIdx(idx);
    }

    /**
     * NA containers and video-only profiles only mark the codec unset and return, leaving both
     * lists as they were.
     */
    public void onContainerUpdated(ConversionProfile profile, Container container) {
        if (container.getContainerIdx() == FormatsConstants.NA
                || profile.isVideoOnlyProfile()) {
            audioCodec.setIdx(FormatsConstants.NA);
            return;
        }
        // For container 3, the clear lasts only when the default codec is 2 or 7. Otherwise
        // onAudioCodecUpdated finds mode unset and restores all three from the profile.
        if (container.getContainerIdx() == 3) {
            audioMode.setIdx(FormatsConstants.NA);
            audioQuality.setQualityIdx(FormatsConstants.NA);
            audioBitrate.setIdx(FormatsConstants.NA);
        } else if (audioMode.getIdx() == FormatsConstants.NA) {
            audioMode.setIdx(profile.audioModeIdx);
            audioQuality.setQualityIdx(profile.audioQualityIdx);
            audioBitrate.setIdx(profile.audioBitrateIdx);
        }

        // The list is rebuilt before the default codec is set, and the codec is set before
        // onAudioCodecUpdated, which reads the new index.
        audioCodec.updateAudeoCodecList(container, codecList);
        audioCodec.setIdx(container.getDefaultAudioCodec());
        onAudioCodecUpdated(profile);
    }

    /**
     * These plain setters write straight through, without the resets done by the maybeUpdate
     * methods.
     */
    public void setAudioBitrate(int bitrate) {
        audioBitrate.setValue(bitrate);
    }

    public void setAudioBitrateIdx(int audioBitrateIdx) {
        audioBitrate.setIdx(audioBitrateIdx);
    }

    public void setAudioChannelIdx(int channelIdx) {
        channel.setIdx(channelIdx);
    }

    public void setAudioCodecIdx(int codecIdx) {
        audioCodec.setIdx(codecIdx);
    }

    public void setAudioModeIdx(int modeIdx) {
        audioMode.setIdx(modeIdx);
    }

    public void setAudioSampleRate(int sampleRate) {
        this.sampleRate.setValue(sampleRate);
    }

    public void setAudioSampleRateIdx(int sampleRateIdx) {
        this.sampleRate.setIdx(sampleRateIdx);
    }

    public void setQualityIdx(int iQuality) {
        audioQuality.setQualityIdx(iQuality);
    }
}
