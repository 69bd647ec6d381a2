/*
 * Checks that FileUtils takes the name and extension from the last path segment only, so dots in
 * folder names are ignored, and that a missing file reads as an empty string.
 */
package ixlevel.utils.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void fileNameAndExtensionComeFromTheLastPathSegment() {
        assertEquals("movie", FileUtils.getFileNameWithoutExt("/sdcard/My.Videos/movie.mp4"));
        assertEquals("README", FileUtils.getFileNameWithoutExt("/sdcard/dir.d/README"));
        assertEquals("mkv", FileUtils.getFileExtension("/sdcard/My.Videos/movie.part.mkv"));
        // A last segment without a dot has no extension and gives null, though its folder name
        // holds a dot.
        assertNull(FileUtils.getFileExtension("/sdcard/dir.d/README"));
    }

    @Test
    public void readAllOfAMissingFileIsEmpty() {
        assertEquals("", FileUtils.readAll(new File("/nonexistent/debug.txt")));
    }
}
