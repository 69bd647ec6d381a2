/*
 * Decides whether an encode is driven by a -q:a quality level or by an -ab bitrate, and holds at
 * most one of the two. The constructor uses QualityAudio only in quality mode with a coder that
 * supports -q:a. Other coders in quality mode get a bitrate derived from the quality ratio, and
 * bitrate mode goes through BitrateAudio.create. The later methods dispatch to whichever object is
 * set.
 */
package roman10.media.converterv2.commands.models.audio;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.metadata.MediaMetadata;

public class ModeAudio implements PremiumCheck {
  private static final int NA = -2;
  private static final int SPECIFY_BITRATE = 1;
  private static final int SPECIFY_QUALITY = 0;

  /**
   * At most one of these is non-null; when both are null, no quality or bitrate argument is
   * emitted.
   */
  private final QualityAudio audioQuality;
  private final BitrateAudio audioBitrate;

  private ModeAudio() {
    this.audioQuality = null;
    this.audioBitrate = null;
  }

  private ModeAudio(MediaMetadata mediaMetadata, CoderAudio outputAudioCoder,
                    SampleRateAudio outputSampleRate, ChannelAudio audioChannel,
                    int modeAudio, int audioQualityOpt, int audioBitrateOpt) {
    if (modeAudio == SPECIFY_QUALITY && outputAudioCoder.supportQscale()) {
      this.audioQuality = QualityAudio.create(audioQualityOpt);
      this.audioBitrate = null;
    } else if (modeAudio == SPECIFY_QUALITY) {
      this.audioQuality = null;
      this.audioBitrate = BitrateAudio.createBasedOnQuality(audioQualityOpt,
          outputSampleRate, audioChannel, outputAudioCoder);
    } else {
      this.audioQuality = null;
      this.audioBitrate = BitrateAudio.create(mediaMetadata, audioBitrateOpt, outputAudioCoder,
          outputSampleRate, audioChannel);
    }
  }

  public static ModeAudio create(MediaMetadata mediaMetadata, CoderAudio outputAudioCoder,
                                 SampleRateAudio outputSampleRate, ChannelAudio audioChannel,
                                 int modeAudio, int audioQualityOpt, int audioBitrateOpt) {
    // An unset mode defaults to excellent quality and ignores audioQualityOpt.
    if (modeAudio == NA) {
      return new ModeAudio(mediaMetadata, outputAudioCoder, outputSampleRate, audioChannel,
          SPECIFY_QUALITY, QualityAudio.QUALITY_EXCELLENT, audioBitrateOpt);
    } else {
      return new ModeAudio(mediaMetadata, outputAudioCoder, outputSampleRate, audioChannel,
          modeAudio, audioQualityOpt, audioBitrateOpt);
    }
  }

  public static ModeAudio createBasedOnBitrate(MediaMetadata mediaMetadata,
                                               CoderAudio outputAudioCoder,
                                               SampleRateAudio outputSampleRate,
                                               ChannelAudio audioChannel,
                                               int audioBitrateOpt) {
    // The quality option is not read in bitrate mode, so NA is passed for it.
    return new ModeAudio(mediaMetadata, outputAudioCoder, outputSampleRate, audioChannel,
        SPECIFY_BITRATE, NA, audioBitrateOpt);
  }

  public static ModeAudio createNoQualityBitrate() {
    return new ModeAudio();
  }

  public void addAudioQualityOrBitrate(Command command, CoderAudio outputAudioCoder) {
    if (audioQuality != null) {
      audioQuality.setAudioQuality(command, outputAudioCoder);
    } else if (audioBitrate != null) {
      audioBitrate.maybeSetAudioBitrate(command);
    }
  }

  /**
   * Returns the chosen bitrate if one is set, which can be -1 when auto-selection gives PCM or
   * FLAC no bitrate. Otherwise it returns an estimate from the quality level, and 0 when neither
   * is set.
   */
  public int getEstimatedAudioKbps(CoderAudio outputAudioCoder,
                                   ChannelAudio audioChannel, SampleRateAudio outputSampleRate) {
    if (audioBitrate != null) {
      return audioBitrate.getBitrate();
    } else if (audioQuality != null) {
      return audioQuality.getEstimatedBitrateKbps(outputAudioCoder, audioChannel, outputSampleRate);
    }

    return 0;
  }

  public boolean isQualityBased() {
    return audioQuality != null;
  }

  /**
   * In quality mode the argument is ignored and only a non-excellent level counts as a change;
   * with neither quality nor bitrate set, the result is true.
   */
  public boolean isUpdated(int audioBitrate) {
    if (audioQuality != null) {
      return audioQuality.isUpdated();
    } else if (this.audioBitrate != null) {
      return this.audioBitrate.isUpdated(audioBitrate);
    } else {
      return true;
    }
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
