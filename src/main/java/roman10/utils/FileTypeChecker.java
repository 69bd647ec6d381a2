package roman10.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.FileFolderType;

/**
 * Tells video files from audio files and other files, by extension and, where the extension
 * allows both, by the streams the file holds.
 */
public final class FileTypeChecker {
    private static final Set<String> VIDEO_EXTS = new HashSet<>(Arrays.asList(
            ".avi", ".vob", ".mpg", ".mpeg", ".flv", ".f4v", ".wmv", ".mov", ".m4v", ".m2ts", ".mts",
            ".ts", ".ogv", ".rm", ".rmvb", ".divx", ".mxf"));
    private static final Set<String> AUDIO_EXTS = new HashSet<>(Arrays.asList(
            ".mp3", ".m4a", ".wav", ".wma", ".mka", ".flac", ".aac", ".amr", ".oga", ".opus", ".ac3",
            ".aif", ".aiff", ".ape"));
    // containers that hold video, or audio only
    private static final Set<String> VIDEO_AUDIO_EXTS = new HashSet<>(Arrays.asList(
            ".mp4", ".3gp", ".3g2", ".mkv", ".asf", ".webm", ".ogg"));

    private static FileTypeChecker instance;

    private FileTypeChecker() {}

    /**
     * The context is not used. Every caller gets the same instance, created lazily under the class
     * lock.
     */
    public static synchronized FileTypeChecker fileTypeChecker(@NonNull Context context) {
        if (instance == null) {
            instance = new FileTypeChecker();
        }
        return instance;
    }

    /**
     * @return by the extension alone: {@link FileFolderType#FILE_VIDEO}, {@link FileFolderType#FILE_AUDIO},
     * {@link FileFolderType#FILE_VIDEO_AUDIO} when the file may hold video or only audio,
     * or {@link FileFolderType#FILE_OTHER}
     */
    public int checkFileExt(@NonNull String path) {
        // A dot counts only if it comes after the last slash. So "/a.b/file", "/dir/" and a name
        // with no dot all give FILE_OTHER.
        int slashIdx = path.lastIndexOf('/');
        int dotIdx = path.lastIndexOf('.');
        if (dotIdx <= slashIdx) {
            return FileFolderType.FILE_OTHER;
        }
        // Only the last extension counts and case is ignored: "clip.MP4" gives ".mp4" and
        // "a.tar.mp3" gives ".mp3".
        String ext = path.substring(dotIdx).toLowerCase(Locale.US);
        // The three sets share no extension, so the order of these checks does not change the
        // result.
        if (VIDEO_EXTS.contains(ext)) {
            return FileFolderType.FILE_VIDEO;
        } else if (AUDIO_EXTS.contains(ext)) {
            return FileFolderType.FILE_AUDIO;
        } else if (VIDEO_AUDIO_EXTS.contains(ext)) {
            return FileFolderType.FILE_VIDEO_AUDIO;
        }
        return FileFolderType.FILE_OTHER;
    }

    /**
     * As {@link #checkFileExt(String)}, and a file that may hold video or only audio is probed:
     * {@link FileFolderType#FILE_VIDEO}, {@link FileFolderType#FILE_AUDIO}, or
     * {@link FileFolderType#FILE_OTHER} when it has neither.
     */
    public int checkFileExtAndCodecs(@NonNull String path) {
        int type = checkFileExt(path);
        // Only ambiguous extensions pay the cost of probing the file; the result is whatever
        // MediaMetadataExtractor.getMediaType returns.
        if (type == FileFolderType.FILE_VIDEO_AUDIO) {
            type = MediaMetadataExtractor.getMediaType(path);
        }
        return type;
    }
}
