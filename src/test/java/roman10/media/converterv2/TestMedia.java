package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small media files made with the ffmpeg program for the tests of the native libraries. */
public final class TestMedia {
  /**
   * Only static helpers, so the class is never instantiated.
   */
  private TestMedia() {}

  /** 3 s of the testsrc pattern, 160x120 at 25 fps in mpeg4, with a 440 Hz sine tone in aac at 44.1 kHz. */
  public static File video(File dir) throws Exception {
    return ffmpeg(new File(dir, "pattern with tone.mp4"),
        "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=25",
        "-f", "lavfi", "-i", "sine=frequency=440:duration=3:sample_rate=44100",
        "-c:v", "mpeg4", "-c:a", "aac");
  }

  /** 2 s of a sine tone in mp3 at 22.05 kHz. */
  public static File audio(File dir) throws Exception {
    return ffmpeg(new File(dir, "tone.mp3"),
        "-f", "lavfi", "-i", "sine=frequency=440:duration=2:sample_rate=22050", "-c:a", "libmp3lame");
  }

  /** A text file named like a video. */
  public static File notMedia(File dir) throws Exception {
    File file = new File(dir, "notes.mp4");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write("this is not a video\n".getBytes("UTF-8"));
    }
    return file;
  }

  /**
   * Needs ffmpeg on the PATH. -y overwrites an output that already exists, and -nostdin keeps
   * ffmpeg from waiting on input. The output path goes last, and a nonzero exit fails the calling
   * test. inheritIO shows ffmpeg's errors in the test log.
   */
  public static File ffmpeg(File out, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-y"));
    cmd.addAll(Arrays.asList(args));
    cmd.add(out.getAbsolutePath());
    Process process = new ProcessBuilder(cmd).inheritIO().start();
    assertEquals(0, process.waitFor());
    return out;
  }
}
