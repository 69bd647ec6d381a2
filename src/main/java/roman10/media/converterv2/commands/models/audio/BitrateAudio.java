/*
 * Chooses the audio bitrate in kbps for an encode and adds it as an -ab argument. The factory
 * methods work from a bitrate option, from a quality level, or from nothing. Auto-selection scales
 * a per-channel rate for the coder by the channel count and by the sample rate relative to 44100
 * Hz. ensureValid then snaps the figure to an allowed MP2 rate or caps it for AAC. A bitrate of
 * zero or less means no bitrate is set, so maybeSetAudioBitrate emits nothing and isUpdated
 * reports no change.
 */
package roman10.media.converterv2.commands.models.audio;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.metadata.MediaMetadata;

public class BitrateAudio implements PremiumCheck {
  /**
   * Per-channel kbps rates at 44100 Hz used by autoSelect; they equal the excellent-quality
   * figures in QualityAudio.
   */
  private static final int AAC_BITRATE_KBPS_PER_CHANNEL = 190;

  public static final int AUTO_SELECT = 0;

  private static final int MP2_BITRATE_KBPS_PER_CHANNEL = 160;
  private static final int MP3_BITRATE_KBPS_PER_CHANNEL = 135;

  /**
   * Option value that create treats the same as AUTO_SELECT.
   */
  private static final int NA = -2;

  private static final int VORBIS_BITRATE_KBPS_PER_CHANNEL = 220;

  private static final int WMAV1_BITRATE_KBPS_PER_CHANNEL = 200;
  private static final int WMAV2_BITRATE_KBPS_PER_CHANNEL = 200;

  /**
   * Allowed MP2 bitrates; the row comes from SampleRateAudio.getMp2CompatIndex, and each row
   * ascends so ensureValid can take the first entry at or above the request.
   */
  private static final int[][] MP2_BITRATE_COMPAT = {
      {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
      {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
  };
  /**
   * Bitrates in kbps indexed by the bitrate option passed to create; for example, option 6 gives
   * 128.
   */
  private static final int[] SPECIFY_RATES = {
      0, 15, 24, 32, 64, 96, 128, 192, 256, 320, 384, 448, 512
  };

  private final int bitrate;

  private BitrateAudio(int bitrate) {
    this.bitrate = bitrate;
  }

  /**
   * The integer math runs first and the quality ratio is applied last: AAC stereo at 22050 Hz
   * gives 190*2*22050/44100 = 190, times 1.0 is 190, and ensureValid's cap of 264 leaves it at
   * 190.
   */
  private static int autoSelect(SampleRateAudio sampleRate, ChannelAudio channel,
                                CoderAudio coder, float qualityRatio) {
    switch (coder.getIdx()) {
      case CoderAudio.IDX_AAC:
        return ensureValid(sampleRate, channel, coder,
            (int) (AAC_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      case CoderAudio.IDX_MP2:
        return ensureValid(sampleRate, channel, coder,
            (int) (MP2_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      case CoderAudio.IDX_MP3:
        return ensureValid(sampleRate, channel, coder,
            (int) (MP3_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      // PCM and FLAC get -1, so maybeSetAudioBitrate emits no -ab argument for them.
      case CoderAudio.IDX_PCM:
      case CoderAudio.IDX_FLAC:
        return -1;
      case CoderAudio.IDX_VORBIS:
        return ensureValid(sampleRate, channel, coder,
            (int) (VORBIS_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      case CoderAudio.IDX_WMAV1:
        return ensureValid(sampleRate, channel, coder,
            (int) (WMAV1_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      case CoderAudio.IDX_WMAV2:
        return ensureValid(sampleRate, channel, coder,
            (int) (WMAV2_BITRATE_KBPS_PER_CHANNEL * channel.getCount() * sampleRate.getValue()
                / 44100 * qualityRatio));
      // Any other coder index gets a fixed 128 that skips ensureValid.
      default:
        return 128;
    }
  }

  public static BitrateAudio create(MediaMetadata mediaMetadata, int bitrateOption,
                                    CoderAudio outputAudioCoder,
                                    SampleRateAudio outputSampleRate,
                                    ChannelAudio audioChannel) {
    // With no explicit option, the source bitrate is kept when it is known and the sample rate,
    // channels and codec are all unchanged; otherwise a rate is auto-selected at full quality.
    if (bitrateOption == NA || bitrateOption == AUTO_SELECT) {
      if (keepOriginal(mediaMetadata, outputSampleRate, audioChannel,
          outputAudioCoder)) {
        return new BitrateAudio(mediaMetadata.audioBitrateKbps);
      } else {
        return new BitrateAudio(autoSelect(outputSampleRate, audioChannel, outputAudioCoder, 1));
      }
    } else {
      return new BitrateAudio(ensureValid(outputSampleRate, audioChannel,
          outputAudioCoder, SPECIFY_RATES[bitrateOption]));
    }
  }

  public static BitrateAudio createBasedOnQuality(int outputAudioQuality,
                                                  SampleRateAudio outputSampleRate,
                                                  ChannelAudio audioChannel,
                                                  CoderAudio outputAudioCoder) {
    float qualityRatio = QualityAudio.convertQualityToRatio(outputAudioQuality);
    return new BitrateAudio(autoSelect(outputSampleRate, audioChannel, outputAudioCoder,
        qualityRatio));
  }

  /**
   * A bitrate of -1 makes maybeSetAudioBitrate add nothing and isUpdated report false.
   */
  public static BitrateAudio createForNotSet() {
    return new BitrateAudio(-1);
  }

  /**
   * MP2 rounds up to the next allowed rate in its row. AAC is capped at 6 kbps per kHz per
   * channel, for example 6*44100*2/1000 = 529 for stereo. Every other coder passes the value
   * through unchanged.
   */
  private static int ensureValid(SampleRateAudio sampleRate, ChannelAudio channel,
                                 CoderAudio coder, int bitrate) {
    switch (coder.getIdx()) {
      case CoderAudio.IDX_MP2:
        int mp2CompatIdx = sampleRate.getMp2CompatIndex(coder);
        int totalValidCount = MP2_BITRATE_COMPAT[mp2CompatIdx].length;
        for (int i = 0; i < totalValidCount; i++) {
          if (MP2_BITRATE_COMPAT[mp2CompatIdx][i] >= bitrate) {
            return MP2_BITRATE_COMPAT[mp2CompatIdx][i];
          }
        }
        // A request above every entry gets the row's largest entry, for example 384 in row 0 or
        // 160 in row 1.
        return MP2_BITRATE_COMPAT[mp2CompatIdx][totalValidCount - 1];
      case CoderAudio.IDX_MP3:
        return bitrate;
      case CoderAudio.IDX_AAC: {
        int bestRate = 6 * sampleRate.getValue() * channel.getCount() / 1000;
        return Math.min(bestRate, bitrate);
      }
      default:
        return bitrate;
    }
  }

  private static boolean keepOriginal(MediaMetadata mediaMetadata,
                                       SampleRateAudio outputSampleRate,
                                       ChannelAudio audioChannel,
                                       CoderAudio outputAudioCoder) {
    // An unknown source bitrate (zero or less) always rules out keeping it.
    return mediaMetadata.audioBitrateKbps > 0 &&
          !outputSampleRate.isUpdated(mediaMetadata.audioSampleRate) &&
          !audioChannel.isUpdated(mediaMetadata.audioChannels) &&
          !outputAudioCoder.isUpdated(mediaMetadata.audioCodec);
  }

  public int getBitrate() {
    return bitrate;
  }

  public boolean isUpdated(int audioBitrate) {
    // Zero or negative bitrates never count as a change, whatever the source value is.
    return bitrate > 0 && bitrate != audioBitrate;
  }

  public void maybeSetAudioBitrate(Command command) {
    if (bitrate > 0) {
      command.addArgument("-ab", bitrate + "k");
    }
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
