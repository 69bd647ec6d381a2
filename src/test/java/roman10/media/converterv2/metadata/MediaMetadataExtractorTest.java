/*
 * Checks what MediaMetadataExtractor.extract reads from media files made by TestMedia and what
 * getMediaType returns. It covers a video with sound, a raw MJPEG stream with no duration, an MP3,
 * a non-media file and a missing path. An unknown duration or bitrate reads as -1. getMediaType
 * returns 6 for both the non-media file and the missing file, and 5 for the audio file.
 */
package roman10.media.converterv2.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roman10.media.converterv2.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class MediaMetadataExtractorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void readsAVideoWithSound() throws Exception {
    String path = TestMedia.video(tmp.getRoot()).getAbsolutePath();
    MediaMetadata metadata = MediaMetadataExtractor.extract(path);

    assertEquals(path, metadata.filePath);
    assertTrue(metadata.hasVideo());
    assertTrue(metadata.hasAudio());
    // The container is reported as the full comma-separated demuxer name, not as one extension.
    assertEquals("mov,mp4,m4a,3gp,3g2,mj2", metadata.container);
    assertEquals("mpeg4", metadata.videoCodec);
    assertEquals("160x120", metadata.videoResolution.toString());
    assertEquals(25f, metadata.videoFps, 0.01f);
    assertTrue(metadata.videoBitrateKbps > 0);
    // The duration is whole seconds.
    assertEquals(3, metadata.durationInSecs);
    assertEquals("aac", metadata.audioCodec);
    assertEquals(44100, metadata.audioSampleRate);
    assertEquals(1, metadata.audioChannels);
  }

  @Test
  public void aVideoOfUnknownLengthHasAnUnknownBitrate() throws Exception {
    // raw motion JPEG tells neither its duration nor its bitrate
    String path = TestMedia.ffmpeg(new File(tmp.getRoot(), "frames.mjpeg"),
        "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=25", "-c:v", "mjpeg").getAbsolutePath();
    MediaMetadata metadata = MediaMetadataExtractor.extract(path);
    assertEquals("mjpeg", metadata.videoCodec);
    assertEquals(-1, metadata.durationInSecs);
    assertEquals(-1, metadata.videoBitrateKbps);
  }

  @Test
  public void tellsAudioOnlyAndNotMediaApart() throws Exception {
    // A sound-only MP3 has audio fields but a null video resolution.
    MediaMetadata audio = MediaMetadataExtractor.extract(TestMedia.audio(tmp.getRoot()).getAbsolutePath());
    assertFalse(audio.hasVideo());
    assertTrue(audio.hasAudio());
    assertEquals("mp3", audio.container);
    assertEquals("mp3", audio.audioCodec);
    assertEquals(22050, audio.audioSampleRate);
    assertEquals(2, audio.durationInSecs);
    assertNull(audio.videoResolution);

    String notMedia = TestMedia.notMedia(tmp.getRoot()).getAbsolutePath();
    MediaMetadata none = MediaMetadataExtractor.extract(notMedia);
    assertFalse(none.hasVideo());
    assertFalse(none.hasAudio());
    // 6 is the type given to a file that holds neither stream.
    assertEquals(6, MediaMetadataExtractor.getMediaType(notMedia));
    assertEquals(-1, none.durationInSecs);
    // a missing file is no media either, and the next file reads as before
    assertEquals(6, MediaMetadataExtractor.getMediaType(new File(tmp.getRoot(), "gone.mp4").getAbsolutePath()));
    assertEquals(5, MediaMetadataExtractor.getMediaType(audio.filePath));
  }
}
