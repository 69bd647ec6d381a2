/*
 * Represents a four-level audio quality choice and turns it either into a -q:a value for MP3, AAC
 * and Vorbis or into an estimated bitrate. Estimates scale a per-channel kbps figure at 44100 Hz
 * by the channel count and the sample rate. MP3, AAC and Vorbis have one figure per level, while
 * MP2 and WMA use a single figure times convertQualityToRatio. BitrateAudio also uses that ratio
 * to derive bitrates when a quality is chosen for a coder without -q:a.
 */
package roman10.media.converterv2.commands.models.audio;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class QualityAudio implements PremiumCheck {
  /**
   * Per-channel kbps at 44100 Hz for each quality level; the excellent figures equal
   * BitrateAudio's auto-select rates.
   */
  public static final int AAC_EXCELLENT_BITRATE_KBPS_PER_CHANNEL = 190;
  public static final int AAC_HIGH_BITRATE_KBPS_PER_CHANNEL = 130;
  public static final int AAC_LOW_BITRATE_KBPS_PER_CHANNEL = 60;
  public static final int AAC_MEDIUM_BITRATE_KBPS_PER_CHANNEL = 90;

  /**
   * MP2 and WMA each have a single figure that is scaled by the quality ratio instead of having
   * per-level values.
   */
  public static final int MP2_BITRATE_KBPS_PER_CHANNEL = 160;
  public static final int MP3_EXCELLENT_BITRATE_KBPS_PER_CHANNEL = 135;
  public static final int MP3_HIGH_BITRATE_KBPS_PER_CHANNEL = 100;
  public static final int MP3_LOW_BITRATE_KBPS_PER_CHANNEL = 50;
  public static final int MP3_MEDIUM_BITRATE_KBPS_PER_CHANNEL = 85;

  private static final int NA = -2;
  private static final String QUALITY_ARG = "-q:a";

  /**
   * Quality indexes, where a lower index means better quality; create maps NA to
   * QUALITY_EXCELLENT.
   */
  public static final int QUALITY_EXCELLENT = 0;
  public static final int QUALITY_HIGH = 1;
  public static final int QUALITY_LOW = 3;
  public static final int QUALITY_MEDIUM = 2;

  public static final int VORBIS_EXCELLENT_BITRATE_KBPS_PER_CHANNEL = 220;
  public static final int VORBIS_HIGH_BITRATE_KBPS_PER_CHANNEL = 110;
  public static final int VORBIS_LOW_BITRATE_KBPS_PER_CHANNEL = 70;
  public static final int VORBIS_MEDIUM_BITRATE_KBPS_PER_CHANNEL = 90;

  public static final int WMAV1_BITRATE_KBPS_PER_CHANNEL = 200;
  public static final int WMAV2_BITRATE_KBPS_PER_CHANNEL = 200;

  private final int idx;

  private QualityAudio(int idx) {
    this.idx = idx;
  }

  /**
   * Unknown levels get 0.8, the same ratio as high.
   */
  public static float convertQualityToRatio(int outputAudioQuality) {
    switch (outputAudioQuality) {
      case QUALITY_EXCELLENT:
        return 1.0f;
      case QUALITY_HIGH:
        return 0.8f;
      case QUALITY_MEDIUM:
        return 0.6f;
      case QUALITY_LOW:
        return 0.5f;
      default:
        return 0.8f;
    }
  }

  public static QualityAudio create(int qualityIdx) {
    if (qualityIdx == NA) {
      return new QualityAudio(QUALITY_EXCELLENT);
    } else {
      // Any other index is stored as is; the estimate and -q:a methods treat out-of-range levels
      // like high.
      return new QualityAudio(qualityIdx);
    }
  }

  public int getEstimatedBitrateKbps(CoderAudio outputAudioCoder, ChannelAudio audioChannel,
                                     SampleRateAudio outputSampleRate) {
    // Multiplication comes before the division by 44100, so results truncate: MP3 high stereo at
    // 48000 Hz gives 100*2*48000/44100 = 217.
    switch (outputAudioCoder.getIdx()) {
      case CoderAudio.IDX_MP3:
        if (idx == QUALITY_EXCELLENT) {
          return MP3_EXCELLENT_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_HIGH) {
          return MP3_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_MEDIUM) {
          return MP3_MEDIUM_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_LOW) {
          return MP3_LOW_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else {
          return MP3_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        }
      case CoderAudio.IDX_AAC:
        if (idx == QUALITY_EXCELLENT) {
          return AAC_EXCELLENT_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_HIGH) {
          return AAC_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_MEDIUM) {
          return AAC_MEDIUM_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_LOW) {
          return AAC_LOW_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else {
          return AAC_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        }
      case CoderAudio.IDX_MP2:
        // The integer part is computed before the float ratio is applied: medium stereo at 48000
        // Hz gives 348 * 0.6 = 208.8, which is cast to 208.
        return (int) (MP2_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
            outputSampleRate.getValue() / 44100 * QualityAudio.convertQualityToRatio(idx));
      case CoderAudio.IDX_VORBIS:
        if (idx == QUALITY_EXCELLENT) {
          return VORBIS_EXCELLENT_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_HIGH) {
          return VORBIS_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_MEDIUM) {
          return VORBIS_MEDIUM_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else if (idx == QUALITY_LOW) {
          return VORBIS_LOW_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        } else {
          return VORBIS_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
              outputSampleRate.getValue() / 44100;
        }
      case CoderAudio.IDX_WMAV1:
        return (int) (WMAV1_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
            outputSampleRate.getValue() / 44100 * QualityAudio.convertQualityToRatio(idx));
      case CoderAudio.IDX_WMAV2:
        return (int) (WMAV2_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
            outputSampleRate.getValue() / 44100 * QualityAudio.convertQualityToRatio(idx));
      case CoderAudio.IDX_PCM:
        // PCM is estimated at 16 bits per sample whatever the quality, so 44100 Hz stereo gives
        // 16*44100*2/1000 = 1411 kbps.
        return 16 * outputSampleRate.getValue() * audioChannel.getCount() / 1000;
      // FLAC also lands here and is estimated at the AAC high rate.
      default:
        // The default coder is AAC
        return AAC_HIGH_BITRATE_KBPS_PER_CHANNEL * audioChannel.getCount() *
            outputSampleRate.getValue() / 44100;
    }
  }

  public boolean isUpdated() {
    // Only excellent counts as unchanged, so any lower level reports a change.
    return idx != QUALITY_EXCELLENT;
  }

  public void setAudioQuality(Command command, CoderAudio outputAudioCoder) {
    // For MP3 the values fall as quality rises (0 for excellent, 7 for low), while for AAC and
    // Vorbis they rise; unknown levels get the high value.
    switch (outputAudioCoder.getIdx()) {
      case CoderAudio.IDX_MP3:
        if (idx == QUALITY_EXCELLENT) {
          command.addArgument(QUALITY_ARG, "0");
        } else if (idx == QUALITY_HIGH) {
          command.addArgument(QUALITY_ARG, "2");
        } else if (idx == QUALITY_MEDIUM) {
          command.addArgument(QUALITY_ARG, "4");
        } else if (idx == QUALITY_LOW) {
          command.addArgument(QUALITY_ARG, "7");
        } else {
          command.addArgument(QUALITY_ARG, "2");
        }
        break;
      case CoderAudio.IDX_AAC:
        if (idx == QUALITY_EXCELLENT) {
          command.addArgument(QUALITY_ARG, "10");
        } else if (idx == QUALITY_HIGH) {
          command.addArgument(QUALITY_ARG, "5");
        } else if (idx == QUALITY_MEDIUM) {
          command.addArgument(QUALITY_ARG, "1.5");
        } else if (idx == QUALITY_LOW) {
          command.addArgument(QUALITY_ARG, "1");
        } else {
          command.addArgument(QUALITY_ARG, "5");
        }
        break;
      case CoderAudio.IDX_VORBIS:
        if (idx == QUALITY_EXCELLENT) {
          command.addArgument(QUALITY_ARG, "10");
        } else if (idx == QUALITY_HIGH) {
          command.addArgument(QUALITY_ARG, "6");
        } else if (idx == QUALITY_MEDIUM) {
          command.addArgument(QUALITY_ARG, "4");
        } else if (idx == QUALITY_LOW) {
          command.addArgument(QUALITY_ARG, "2");
        } else {
          command.addArgument(QUALITY_ARG, "6");
        }
        break;
      // ModeAudio builds a QualityAudio only for coders whose supportQscale is true, which are the
      // three handled above; any other coder adds no argument if the assertion returns.
      default:
        Assertion.shouldNeverReachHere();
    }
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
