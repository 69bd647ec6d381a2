/*
 * A job that queues several candidate Commands for the same input file, run one after another from
 * the front. The media key is built from the input path and its size at construction, and a
 * creation timestamp is kept. The media type comes from the most recently added command. Only the
 * front command's output path is reported.
 */
package roman10.media.converterv2.commands;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import ixlevel.utils.assertion.Assertion;

import roman10.model.FileFolderType;
import roman10.model.MediaKey;

/**
 * one conversion containing multiple trial commands for the same input video
 */
public final class MultiTrialConversion extends Conversion {
    @NonNull
    private final String inputVideoPath;
    private final long timestampMs;
    @NonNull
    private final Queue<Command> commands;
    @NonNull
    private final MediaKey mediaKey;
    /**
     * Stays FILE_OTHER until a command is added. After that it follows the most recently added
     * command, not the one at the front.
     */
    private int fileFolderType = FileFolderType.FILE_OTHER;

    public MultiTrialConversion(@NonNull String inputVideoPath,
                                boolean useProFeature,
                                @NonNull String outputContainer,
                                @NonNull String outputVideoCodec,
                                @NonNull String outputVideoRes,
                                float outputVideoFrameRate,
                                @NonNull String outputAudioCodec,
                                int outputAudioSampleRate,
                                int outputAudioChannel) {
        super(TYPE_MULTI_TRIAL, useProFeature, outputContainer, outputVideoCodec, outputVideoRes, outputVideoFrameRate,
                outputAudioCodec, outputAudioSampleRate, outputAudioChannel);
        this.inputVideoPath = inputVideoPath;
        // The size only feeds the media key; it is not stored as a field.
        final long inFileSizeBytes = new File(inputVideoPath).length();
        timestampMs = System.currentTimeMillis();
        commands = new LinkedBlockingQueue<>();
        mediaKey = MediaKey.mediaKey(inputVideoPath, inFileSizeBytes);
    }

    public void addCommand(@NonNull Command newCommand) {
        commands.add(newCommand);
        if (newCommand != null) {
            // Each addition overwrites the type, so adding an audio-only command after a video one
            // switches the whole job to audio.
            fileFolderType = newCommand.isOutputAudioOnly() ? FileFolderType.FILE_AUDIO : FileFolderType.FILE_VIDEO;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiTrialConversion that = (MultiTrialConversion) o;

        if (timestampMs != that.timestampMs) return false;
        // The queue comparison is identity-based, because LinkedBlockingQueue does not override
        // equals.
        if (fileFolderType != that.fileFolderType) return false;
        if (!commands.equals(that.commands)) return false;
        if (!inputVideoPath.equals(that.inputVideoPath)) return false;
        return mediaKey.equals(that.mediaKey);

    }

    @Override
    public int getCommandCount() {
        return commands.size();
    }

    @Override
    @NonNull
    public String getFilePath() {
        return inputVideoPath;
    }

    @Nullable
    @Override
    public Command getFrontCommand() {
        return commands.peek();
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
        return fileFolderType;
    }

    @Override
    public ArrayList<String> getOutputFilePaths() {
        // At most one path is returned: the output of the command currently at the front. The list
        // is empty once every command has been removed.
        ArrayList<String> paths = new ArrayList<>(1);
        if (!commands.isEmpty()) {
            paths.add(commands.peek().getOutputVideoPath());
        }
        return paths;
    }

    @Override
    public long getTimestampMs() {
        return timestampMs;
    }

    @Override
    @NonNull
    public String getTitleString() {
        return new File(inputVideoPath).getName();
    }

    @Override
    public boolean hasMoreCommand() {
        return !commands.isEmpty();
    }

    @Override
    public int hashCode() {
        int result = commands.hashCode();
        result = 31 * result + inputVideoPath.hashCode();
        result = 31 * result + (int) (timestampMs ^ (timestampMs >>> 32));
        // Because the id comes from this hash, it changes as commands are added or removed.
        Assertion.checkNotNull(mediaKey);
        result = 31 * result + mediaKey.hashCode();
        result = 31 * result + fileFolderType;
        return result;
    }

    @Override
    public void removeFrontCommand() {
        // Removing from an empty queue does nothing, since poll returns null.
        commands.poll();
    }
}
