/*
 * Identifies the output audio encoder by an index into AUDIO_ENCODERS and writes it as -c:a. When
 * no coder is chosen, create derives a default from the output container's type and index.
 * isUpdated compares the encoder with the source codec name for BitrateAudio's keep-original
 * check. supportQscale tells ModeAudio whether quality mode can use -q:a.
 */
package roman10.media.converterv2.commands.models.audio;

import ixlevel.utils.HashEqualUtils;
import ixlevel.utils.assertion.Assertion;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.models.Container;
import roman10.media.converterv2.commands.models.ContainerAudio;
import roman10.media.converterv2.commands.models.ContainerVideo;
import roman10.media.converterv2.commands.models.PremiumCheck;

public class CoderAudio implements PremiumCheck {
  /**
   * Each index is a position in AUDIO_ENCODERS, for example IDX_MP2 = 3 names mp2; SampleRateAudio
   * also uses getIdx to pick a row of the sample-rate compatibility table.
   */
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
    // Without a chosen coder the container decides; any container that is not a ContainerAudio is
    // cast to ContainerVideo. An explicit index is stored as given.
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
      case ContainerAudio.IDX_M4A:
      case ContainerAudio.IDX_MP4:
      case ContainerAudio.IDX_MKA:
        return new CoderAudio(IDX_AAC);
      case ContainerAudio.IDX_MP3:
        return new CoderAudio(IDX_MP3);
      case ContainerAudio.IDX_WAV:
        return new CoderAudio(IDX_PCM);
      case ContainerAudio.IDX_WMA:
      case ContainerAudio.IDX_ASF:
        return new CoderAudio(IDX_WMAV1);
      case ContainerAudio.IDX_OGG:
        return new CoderAudio(IDX_VORBIS);
      case ContainerAudio.IDX_FLAC:
        return new CoderAudio(IDX_FLAC);
      default:
        // If the assertion returns, AAC is used as the fallback.
        Assertion.shouldNeverReachHere();
        return new CoderAudio(IDX_AAC);
    }
  }

  private static CoderAudio getDefaultAudioCoder(ContainerVideo container) {
    // VOB and MPG outputs default to MP2, WebM to Vorbis, and every other listed video container
    // to AAC.
    switch (container.getContainerIdx()) {
      case ContainerVideo.IDX_3GP:
      case ContainerVideo.IDX_MP4:
      case ContainerVideo.IDX_AVI:
      case ContainerVideo.IDX_FLV:
      case ContainerVideo.IDX_WMV:
      case ContainerVideo.IDX_MOV:
      case ContainerVideo.IDX_MKV:
      case ContainerVideo.IDX_ASF:
      case ContainerVideo.IDX_M2TS:
      case ContainerVideo.IDX_MTS:
      case ContainerVideo.IDX_TS:
        return new CoderAudio(IDX_AAC);
      case ContainerVideo.IDX_VOB:
      case ContainerVideo.IDX_MPG:
        return new CoderAudio(IDX_MP2);
      case ContainerVideo.IDX_WEBM:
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
    // A missing or empty source codec name counts as unchanged, so on its own it does not prevent
    // keeping the source bitrate.
    if (null == audioCodecName || audioCodecName.length() == 0) {
      return false;
    }

    // A "vorbis" stream counts as the same codec as the libvorbis encoder
    if (audioCodecName.equals("vorbis") && idx == IDX_VORBIS) {
      return false;
    }

    // Otherwise the source name must match the encoder string exactly; for example, a pcm_s16le
    // source matches IDX_PCM.
    return !HashEqualUtils.areEqual(audioCodecName, AUDIO_ENCODERS[idx]);
  }

  /**
   * True only for MP3, AAC and Vorbis, which are the three coders QualityAudio.setAudioQuality
   * maps to -q:a values.
   */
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
