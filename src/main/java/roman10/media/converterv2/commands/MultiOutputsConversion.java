/*
 * A job that turns one input file into several outputs, one queued Command per output, run in
 * insertion order. The input's size and a creation timestamp are captured once at construction and
 * form the media key. Consumers drain the queue through the base class's front/remove methods. The
 * reported media type and output paths are derived from whatever commands are still queued.
 */
package roman10.media.converterv2.commands;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import roman10.model.FileFolderType;
import roman10.model.MediaKey;

/**
 * one conversion containing multiple commands which convert the input video into each of the output video 1 at a time
 */
public final class MultiOutputsConversion extends Conversion {
    @NonNull
    private final String inputVideoPath;
    private final long timestampMs;
    private final long inFileSizeBytes;
    private final Queue<Command> commands;
    @NonNull
    private final MediaKey mediaKey;

    public MultiOutputsConversion(@NonNull String inputVideoPath,
                                  boolean useProFeature,
                                  @NonNull String outputContainer,
                                  @NonNull String outputVideoCodec,
                                  @NonNull String outputVideoRes,
                                  float outputVideoFrameRate,
                                  @NonNull String outputAudioCodec,
                                  int outputAudioSampleRate,
                                  int outputAudioChannel) {
        super(Conversion.TYPE_MULTI_OUTPUT, useProFeature, outputContainer, outputVideoCodec, outputVideoRes,
                outputVideoFrameRate, outputAudioCodec, outputAudioSampleRate, outputAudioChannel);
        this.inputVideoPath = inputVideoPath;
        // The size is read from disk once. File.length returns 0 for a missing file, and that 0
        // then becomes part of the media key.
        inFileSizeBytes = new File(inputVideoPath).length();
        timestampMs = System.currentTimeMillis();
        // LinkedBlockingQueue is unbounded by default, so addCommand never rejects a command for
        // capacity.
        commands = new LinkedBlockingQueue<>();
        mediaKey = MediaKey.mediaKey(inputVideoPath, inFileSizeBytes);
    }

    public void addCommand(Command newCommand) {
        commands.add(newCommand);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiOutputsConversion that = (MultiOutputsConversion) o;

        if (timestampMs != that.timestampMs) return false;
        if (inFileSizeBytes != that.inFileSizeBytes) return false;
        if (!inputVideoPath.equals(that.inputVideoPath)) return false;
        // Queue equality here is identity-based, because LinkedBlockingQueue does not override
        // equals; two separately built jobs with the same commands therefore differ.
        if (commands != null ? !commands.equals(that.commands) : that.commands != null) return false;
        return mediaKey.equals(that.mediaKey);

    }

    /**
     * Returns a snapshot array in queue order; later changes to the queue do not affect it.
     */
    public Command[] getAllCommands() {
        return commands.toArray(new Command[commands.size()]);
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

    @Override
    public Command getFrontCommand() {
        return commands.peek();
    }

    @Override
    public long getId() {
        // The id is the hash code, which covers the queue, so it is only stable while no commands
        // are added or removed.
        return hashCode();
    }

    @Override
    @NonNull
    public MediaKey getInputVideoRecord() {
        return mediaKey;
    }

    @Override
    public int getMediaType(Context context) {
        // At least one command must still be queued, because the media type is taken from the
        // front command.
        return getFrontCommand().isOutputAudioOnly() ? FileFolderType.FILE_AUDIO : FileFolderType.FILE_VIDEO;
    }

    @Override
    public ArrayList<String> getOutputFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Command command : commands) {
            paths.add(command.getOutputVideoPath());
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
        int result = inputVideoPath.hashCode();
        result = 31 * result + (int) (timestampMs ^ (timestampMs >>> 32));
        result = 31 * result + (commands != null ? commands.hashCode() : 0);
        result = 31 * result + (int) (inFileSizeBytes ^ (inFileSizeBytes >>> 32));
        result = 31 * result + mediaKey.hashCode();
        return result;
    }

    @Override
    public void removeFrontCommand() {
        // Removing from an empty queue is a no-op, since poll returns null.
        commands.poll();
    }
}
