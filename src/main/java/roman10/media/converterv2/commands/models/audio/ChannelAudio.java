/*
 * Picks the output channel count and emits it as -ac; auto-selection keeps the source count but
 * limits it to mono or stereo.
 */
package roman10.media.converterv2.commands.models.audio;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class ChannelAudio implements PremiumCheck {
  private static final int IDX_AUTO_SELECT = 0;
  private static final int IDX_CHANNEL_ONE = 1;
  private static final int IDX_CHANNEL_TWO = 2;

  private static final int NA = -2;
  private final int count;

  private ChannelAudio(int count) {
    this.count = count;
  }

  /**
   * Every coder takes the same path: an unknown count (zero or less) becomes 1 and anything above
   * 2 is cut to 2, so a 6-channel source gives 2.
   */
  public static int autoSelect(CoderAudio outputAudioCoder, int originalChannelCount) {
    switch (outputAudioCoder.getIdx()) {
      case CoderAudio.IDX_PCM:
      case CoderAudio.IDX_FLAC:
      default:
        return Math.min(originalChannelCount <= 0 ? 1 : originalChannelCount, 2);
    }
  }

  public static ChannelAudio create(CoderAudio outputAudioCoder, int audioChannelCount,
                                    int audioChannelIdx) {
    // NA and auto-select both derive the count from the source; 1 and 2 are used literally, and
    // any other index falls back to mono.
    switch (audioChannelIdx) {
      case NA:
      case IDX_AUTO_SELECT:
        return new ChannelAudio(autoSelect(outputAudioCoder, audioChannelCount));
      case IDX_CHANNEL_ONE:
        return new ChannelAudio(1);
      case IDX_CHANNEL_TWO:
        return new ChannelAudio(2);
      default:
        return new ChannelAudio(1);
    }
  }

  public void addAudioChannel(Command command) {
    command.addArgument("-ac", Integer.toString(count));
  }

  public int getCount() {
    return count;
  }

  /**
   * BitrateAudio compares this count with the source channel count to decide whether the source
   * bitrate can be kept.
   */
  public boolean isUpdated(int audioChannels) {
    return count != audioChannels;
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
