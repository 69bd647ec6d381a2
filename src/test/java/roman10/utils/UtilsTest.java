/*
 * Checks that findContainer picks the format name matching the file's extension, ignoring case,
 * and otherwise gives the first name.
 */
package roman10.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void containerIsTheFormatNameOfTheFileExtension() {
        assertEquals("mp4", Utils.findContainer("mov,mp4,m4a,3gp,3g2,mj2", "/sdcard/a.MP4"));
        assertEquals("mov", Utils.findContainer("mov,mp4,m4a,3gp,3g2,mj2", "/sdcard/a.mkv"));
        assertEquals("matroska", Utils.findContainer("matroska,webm", "/sdcard/noext"));
    }
}
