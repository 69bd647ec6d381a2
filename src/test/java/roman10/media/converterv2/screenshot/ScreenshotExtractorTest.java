/*
 * Checks that ScreenshotExtractor returns a PNG stream of a video frame and writes the thumbnail
 * file, and that it returns null for a non-media file and an audio-only file. finish is called
 * after each group of extracts.
 */
package roman10.media.converterv2.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roman10.media.converterv2.TestMedia;
import roman10.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotExtractorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void thumbnailIsAPngOfTheVideoFrame() throws Exception {
    String video = TestMedia.video(tmp.getRoot()).getAbsolutePath();
    ScreenshotExtractor extractor = ScreenshotExtractor.get(RuntimeEnvironment.getApplication());

    InputStream png = extractor.extract(video, 320, 240);
    BufferedImage image = ImageIO.read(png);
    extractor.finish();

    // a video smaller than the asked size keeps its own size
    assertEquals(160, image.getWidth());
    assertEquals(120, image.getHeight());
    // testsrc's colour bars along the top: black, red, magenta, blue, yellow, green, cyan, white
    assertColor(0x000000, image.getRGB(5, 3));
    assertColor(0xff0000, image.getRGB(25, 3));
    assertColor(0x0000ff, image.getRGB(65, 3));
    assertColor(0x00ff00, image.getRGB(105, 3));
    assertColor(0xffffff, image.getRGB(145, 3));
    assertTrue(new File(Utils.getThumbFileName(RuntimeEnvironment.getApplication(), video, 320, 240)).length() > 0);

    assertNull(extractor.extract(TestMedia.notMedia(tmp.getRoot()).getAbsolutePath(), 320, 240));
    assertNull(extractor.extract(TestMedia.audio(tmp.getRoot()).getAbsolutePath(), 320, 240));
    extractor.finish();
  }

  private static void assertColor(int expected, int argb) {
    // Shifts 0, 8 and 16 compare the blue, green and red bytes, ignoring alpha; each may differ by
    // at most 39 to allow for codec colour loss.
    for (int shift = 0; shift <= 16; shift += 8) {
      int e = (expected >> shift) & 0xff;
      int a = (argb >> shift) & 0xff;
      assertTrue(String.format("expected %06x, got %08x", expected, argb), Math.abs(e - a) < 40);
    }
  }
}
