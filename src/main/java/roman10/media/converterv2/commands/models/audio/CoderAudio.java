package roman10.media.converterv2.commands.models.audio;

import ixlevel.utils.HashEqualUtils;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerAudio;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class CoderAudio implements PremiumCheck {
  public static final int IDX_AAC = 1;
  public static final int IDX_FLAC = 7;
  public static final int IDX_MP2 = 3;
  public static final int IDX_MP3 = 0;
  public static final int IDX_PCM = 2;
  public static final int IDX_VORBIS = 6;
  public static final int IDX_WMAV1 = 4;
  public static final int IDX_WMAV2 = 5;
  private static final int NA = -2;

  private final static String[] AUDIO_ENCODERS = {
      "mp3", "aac", "pcm_s16le", "mp2", "wmav1", "wmav2", "libvorbis", "flac"
  };

  private final int idx;

  private CoderAudio(int idx) {
    this.idx = idx;
  }

  public static CoderAudio create(Container container, int coderIdx) {
    if (coderIdx == NA) {
      if (container instanceof ContainerAudio) {
        return getDefaultAudioCoder((ContainerAudio) container);
      } else {
        return getDefaultAudioCoder((ContainerVideo) container);
      }
    } else {
      return new CoderAudio(coderIdx);
    }
  }

  private static CoderAudio getDefaultAudioCoder(ContainerAudio container) {
    switch (container.getContainerIdx()) {
      case 0:
      case 1:
      case 5:
        return new CoderAudio(IDX_AAC);
      case 2:
        return new CoderAudio(IDX_MP3);
      case 3:
        return new CoderAudio(IDX_PCM);
      case 4:
      case 6:
        return new CoderAudio(IDX_WMAV1);
      case 7:
        return new CoderAudio(IDX_VORBIS);
      case 8:
        return new CoderAudio(IDX_FLAC);
      default:
        Assertion.shouldNeverReachHere();
        return new CoderAudio(IDX_AAC);
    }
  }

  private static CoderAudio getDefaultAudioCoder(ContainerVideo container) {
    switch (container.getContainerIdx()) {
      case 0:
      case 1:
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        return new CoderAudio(IDX_AAC);
      case 3:
      case 4:
        return new CoderAudio(IDX_MP2);
      case 13:
        return new CoderAudio(IDX_VORBIS);
      default:
        Assertion.shouldNeverReachHere();
        return new CoderAudio(IDX_AAC);
    }
  }

  public void addAudioCoder(Command command) {
    command.addArgument("-c:a", AUDIO_ENCODERS[idx]);
  }

  public String getCodecString() {
    return AUDIO_ENCODERS[idx];
  }

  public int getIdx() {
    return idx;
  }

  public boolean isUpdated(String audioCodecName) {
    if (null == audioCodecName || audioCodecName.length() == 0) {
      return false;
    }

    // A "vorbis" stream counts as the same codec as the libvorbis encoder
    if (audioCodecName.equals("vorbis") && idx == IDX_VORBIS) {
      return false;
    }

    return !HashEqualUtils.areEqual(audioCodecName, AUDIO_ENCODERS[idx]);
  }

  public boolean supportQscale() {
    switch (idx) {
      case IDX_MP3:
      case IDX_AAC:
      case IDX_VORBIS:
        return true;
      case IDX_MP2:
      case IDX_PCM:
      case IDX_WMAV1:
      case IDX_WMAV2:
      case IDX_FLAC:
      default:
        return false;
    }
  }

  @Override
  public boolean useProFeature() {
    return false;
  }
}
