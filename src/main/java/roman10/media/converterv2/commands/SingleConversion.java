/*
 * A job wrapping exactly one Command. Its queue interface is simulated with a consumed flag
 * instead of a real queue. The media key is built from the command's "-i" path and its recorded
 * input size, and the timestamp is taken from the command. After removeFrontCommand, the
 * queue-facing methods report no command, an empty path and an empty title. getOutputFilePaths and
 * getMediaType still read the wrapped command.
 */
package roman10.media.converterv2.commands;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;

import ixlevel.utils.assertion.Assertion;

import roman10.model.FileFolderType;
import roman10.model.MediaKey;

/**
 * single conversion job which convert the input video into 1 output video
 */
public final class SingleConversion extends Conversion {
    @NonNull
    private final Command command;
    //set once the only command has been taken off by removeFrontCommand
    private boolean consumed;
    @NonNull
    private final MediaKey mediaKey;

    public SingleConversion(@NonNull Command command,
                            boolean useProFeature,
                            @NonNull String outputContainer,
                            @NonNull String outputVideoCodec,
                            @NonNull String outputVideoRes,
                            float outputVideoFrameRate,
                            @NonNull String outputAudioCodec,
                            int outputAudioSampleRate,
                            int outputAudioChannel) {
        super(TYPE_SINGLE, useProFeature, outputContainer, outputVideoCodec, outputVideoRes, outputVideoFrameRate,
                outputAudioCodec, outputAudioSampleRate, outputAudioChannel);
        // The command must be non-null and must contain a "-i" argument, because the next line
        // reads its input path.
        this.command = Assertion.checkNotNull(command);
        // Unlike the multi-command jobs, the size comes from the command's inFileSizeBytes field
        // rather than from disk, so it is 0 unless the caller set it first.
        mediaKey = MediaKey.mediaKey(command.getInputVideoPath(), command.inFileSizeBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SingleConversion that = (SingleConversion) o;

        if (consumed != that.consumed) return false;
        if (!command.equals(that.command)) return false;
        return mediaKey.equals(that.mediaKey);

    }

    @Override
    public int getCommandCount() {
        // Reports 1 until removeFrontCommand is called and 0 afterwards.
        return consumed ? 0 : 1;
    }

    @Override
    @NonNull
    public String getFilePath() {
        // After consumption an empty string is returned so the @NonNull contract holds.
        if (consumed) {
            return "";
        } else {
            return command.getInputVideoPath();
        }
    }

    @Override
    public Command getFrontCommand() {
        // Returns null once the single command has been removed, matching the empty-queue
        // behaviour of the other subclasses.
        return consumed ? null : command;
    }

    @Override
    public long getId() {
        return hashCode();
    }

    @Override
    @NonNull
    public MediaKey getInputVideoRecord() {
        return mediaKey;
    }

    @Override
    public int getMediaType(Context context) {
        return command.isOutputAudioOnly() ? FileFolderType.FILE_AUDIO : FileFolderType.FILE_VIDEO;
    }

    @Override
    public ArrayList<String> getOutputFilePaths() {
        ArrayList<String> paths = new ArrayList<>(1);
        // The output path is still reported after the command has been consumed.
        paths.add(command.getOutputVideoPath());
        return paths;
    }

    @Override
    public long getTimestampMs() {
        // The job has no timestamp of its own and uses the wrapped command's creation time.
        return command.getTimestampMs();
    }

    @NonNull
    @Override
    public String getTitleString() {
        return consumed ? "" : new File(command.getInputVideoPath()).getName();
    }

    @Override
    public boolean hasMoreCommand() {
        return !consumed;
    }

    @Override
    public int hashCode() {
        int result = command.hashCode();
        result = 31 * result + mediaKey.hashCode();
        // The consumed flag is part of the hash, so getId changes once the command is removed.
        result = 31 * result + (consumed ? 1 : 0);
        return result;
    }

    @Override
    public void removeFrontCommand() {
        // Calling this more than once has the same effect as calling it once.
        consumed = true;
    }
}
