/*
 * Picks the output sample rate in Hz and emits it as -ar. An explicit index selects directly from
 * SAMPLE_RATES. Auto-selection picks the lowest rate the coder allows that is at least the source
 * rate, using the compatibility table in SampleRate. getMp2CompatIndex tells BitrateAudio which
 * row of MP2 bitrates applies.
 */
package roman10.media.converterv2.commands.models.audio;

import java.util.ArrayList;

import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;
import roman10.media.converterv2.options.models.audio.SampleRate;

public class SampleRateAudio implements PremiumCheck {
  private static final int IDX_11025_HZ = 2;

  private static final int IDX_16000_HZ = 3;

  private static final int IDX_22050_HZ = 4;

  private static final int IDX_24000_HZ = 5;

  private static final int IDX_32000_HZ = 6;

  private static final int IDX_44100_HZ = 7;

  private static final int IDX_48000_HZ = 8;
  private static final int IDX_8000_HZ = 1;
  private static final int IDX_AUTO_SELECT = 0;
  private static final int NA = -2;
  /**
   * Ascending rates indexed by the option value; index 0 is the auto-select placeholder and is
   * never used as a real rate.
   */
  private static final int[] SAMPLE_RATES = new int[]{
      0, 8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000
  };

  private final int value;

  private SampleRateAudio(int value) {
    this.value = value;
  }

  private static int autoSelect(CoderAudio outputAudioCoder, int originalAudioSampleRate) {
    // An unknown source rate gets 44100 Hz without checking the coder's table.
    if (originalAudioSampleRate <= 0) {
      return SAMPLE_RATES[IDX_44100_HZ];
    }

    ArrayList<Integer> sampleRates = getValidSampleRates(outputAudioCoder);

    for (int i = 0; i < sampleRates.size(); i++) {
      if (sampleRates.get(i) >= originalAudioSampleRate) {
        return sampleRates.get(i);
      }
    }
    // A source above every allowed rate, for example 96000 Hz, gets the highest allowed rate.
    return sampleRates.get(sampleRates.size() - 1);
  }

  public static SampleRateAudio create(CoderAudio outputAudioCoder,
                                       int originalAudioSampleRate,
                                       int sampleRateIdx) {
    if (sampleRateIdx == NA || sampleRateIdx == IDX_AUTO_SELECT) {
      return new SampleRateAudio(autoSelect(outputAudioCoder, originalAudioSampleRate));
    } else {
      return new SampleRateAudio(SAMPLE_RATES[sampleRateIdx]);
    }
  }

  private static ArrayList<Integer> getValidSampleRates(CoderAudio outputAudioCoder) {
    ArrayList<Integer> sampleRates = new ArrayList<Integer>(SAMPLE_RATES.length);
    // Starts at 1 to skip the placeholder; the result keeps the ascending order of SAMPLE_RATES,
    // which autoSelect and getMp2CompatIndex rely on.
    for (int i = 1; i < SAMPLE_RATES.length; i++) {
      if (SampleRate.AUDIO_CODEC_SAMPLE_RATE_COMPAT[
          outputAudioCoder.getIdx()][i]) {
        sampleRates.add(SAMPLE_RATES[i]);
      }
    }
    return sampleRates;
  }

  public void addSampleRate(Command command) {
    command.addArgument("-ar", String.valueOf(value));
  }

  public int getMp2CompatIndex(CoderAudio coder) {
    Assertion.assertTrue(coder.getIdx() == CoderAudio.IDX_MP2);
    ArrayList<Integer> sampleRates = getValidSampleRates(coder);
    // Checks the three highest allowed rates from the top down: an exact match returns row 0, and
    // a value equal to half of one of them returns row 1.
    for (int i = sampleRates.size() - 1; i >= sampleRates.size() - 3; i--) {
      if (sampleRates.get(i) == value) {
        return 0;
      } else if (sampleRates.get(i) / 2 == value) {
        return 1;
      }
    }
    Assertion.shouldNeverReachHere();
    return 0;
  }

  public int getValue() {
    return value;
  }

  public boolean isUpdated(int audioSampleRate) {
    // A difference from the source rate prevents BitrateAudio from keeping the source bitrate.
    return value != audioSampleRate;
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
