/*
 * Checks that checkFileExt sorts paths by extension into video, audio, either, or other.
 */
package roman10.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roman10.model.FileFolderType;

@RunWith(RobolectricTestRunner.class)
public class FileTypeCheckerTest {

    @Test
    public void extensionSortsVideoAudioEitherAndOther() {
        FileTypeChecker checker = FileTypeChecker.fileTypeChecker(RuntimeEnvironment.getApplication());
        // The upper-case "AVI" extension still counts as video.
        assertEquals(FileFolderType.FILE_VIDEO, checker.checkFileExt("/sdcard/DCIM/clip.AVI"));
        assertEquals(FileFolderType.FILE_AUDIO, checker.checkFileExt("/sdcard/Music/song.mp3"));
        // may hold video or audio only: the scan probes it
        assertEquals(FileFolderType.FILE_VIDEO_AUDIO, checker.checkFileExt("/sdcard/Movies/movie.mp4"));
        assertEquals(FileFolderType.FILE_OTHER, checker.checkFileExt("/sdcard/notes.txt"));
        // A dot in a folder name does not count as a file extension.
        assertEquals(FileFolderType.FILE_OTHER, checker.checkFileExt("/sdcard/my.videos/README"));
    }
}
