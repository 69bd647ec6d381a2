/*
 * Helpers for naming output files and for deciding whether, and at what level, an audio bitrate is
 * set.
 */
package roman10.media.converterv2.commands.models;

import java.io.File;

import ixlevel.utils.HashEqualUtils;
import ixlevel.utils.resource.FileUtils;

import roman10.model.DuplicatePathChecker;

public class CSUtils {
    /**
     * A path counts as taken if the file exists or DuplicatePathChecker.addPath returns false. For
     * "clip.avi", ".mp4" and "/out", it tries /out/clip.mp4, then /out/clip0.mp4, /out/clip1.mp4
     * and so on.
     */
    public static String getOutputFilePath(String inputFilePath, String extension, String outputFolder) {
        String fileNameNoExt = FileUtils.getFileNameWithoutExt(inputFilePath);
        String outputPath = outputFolder + File.separator + fileNameNoExt + extension;
        // Because of the short-circuit, addPath is only called for a candidate whose file does not
        // already exist.
        boolean inconsistent = new File(outputPath).exists() || !DuplicatePathChecker.duplicatePathChecker().addPath(outputPath);
        for (int i = 0; inconsistent; i++) {
            outputPath = outputFolder + File.separator + fileNameNoExt + i + extension;
            inconsistent = new File(outputPath).exists() ||
                    !DuplicatePathChecker.duplicatePathChecker().addPath(outputPath);
        }
        return outputPath;
    }

    public static boolean isAudioCodecUpdate(String oldCodec, String newCodec) {
        // A null or empty old codec never counts as a codec change.
        if (oldCodec == null || oldCodec.length() == 0)
            return false;
        return !HashEqualUtils.areEqual(oldCodec, newCodec);
    }

    public static boolean shouldSetAudioBitrate(String audioCodec) {
        // PCM and MP2 are the two codecs for which no bitrate is set.
        return !CS.AUDIO_CODEC_PCM.equals(audioCodec) && !CS.AUDIO_CODEC_MP2.equals(audioCodec);
    }

    public static boolean shouldSetAudioBitrate(String audioCodec, int bitrateKbps) {
        // A negative bitrate means none is set, even for codecs that accept one.
        return bitrateKbps >= 0 && shouldSetAudioBitrate(audioCodec);
    }

    private static int ensureAudioBitrateValid(int bitrateKbps, String audioCodec, int channelCount, int sampleRate) {
        // Returns 0 for PCM and MP2 and 128 for any other codec besides AAC and MP3. For AAC and
        // MP3 with stereo at 44100 Hz, the cap is 6*2*44100/1000 = 529; a requested 0 gives
        // (int)(529*0.8) = 423, and a requested 320 stays 320.
        if (!shouldSetAudioBitrate(audioCodec)) {
            return 0;
        }
        if (!CS.AUDIO_CODEC_AAC.equals(audioCodec) && !CS.AUDIO_CODEC_MP3.equals(audioCodec)) {
            //try default 128kbps
            return 128;
        } else {
            //cap the bitrate at 6 bits per sample per channel
            int bitrateMax = 6 * channelCount * sampleRate / 1000;
            if (bitrateKbps <= 0) {
                return (int)(bitrateMax * 0.8);
            } else {
                return Math.min(bitrateMax, bitrateKbps);
            }
        }
    }

}
