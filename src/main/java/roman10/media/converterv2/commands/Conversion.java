/*
 * Base type for a queued conversion job shown as a media grid item. It stores the output settings
 * chosen for the job and an integer type tag that the Gson deserializer reads to pick the concrete
 * subclass. Subclasses supply a queue of Commands that a consumer drains: check hasMoreCommand,
 * run getFrontCommand, then call removeFrontCommand.
 */
package roman10.media.converterv2.commands;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.MediaKey;

public abstract class Conversion implements MediaGridItem {
    /**
     * These values are written as the private type field, and ConversionDeserializer reads them
     * back as the JSON "type" property; the numbers must stay stable once jobs have been saved.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI_OUTPUT = 1;
    public static final int TYPE_MULTI_TRIAL = 2;
    private final int type;
    private final boolean useProFeature;
    private final String outputContainer;
    private final String outputVideoCodec;
    private final String outputVideoRes;
    private final float outputVideoFrameRate;
    private final String outputAudioCodec;
    private final int outputAudioSampleRate;
    private final int outputAudioChannel;

    public Conversion(int type, boolean useProFeature,
                      @NonNull String outputContainer,
                      @NonNull String outputVideoCodec,
                      @NonNull String outputVideoRes,
                      float outputVideoFrameRate,
                      @NonNull String outputAudioCodec,
                      int outputAudioSampleRate,
                      int outputAudioChannel) {
        this.type = type;
        this.useProFeature = useProFeature;
        this.outputContainer = outputContainer;
        this.outputVideoCodec = outputVideoCodec;
        this.outputVideoRes = outputVideoRes;
        this.outputVideoFrameRate = outputVideoFrameRate;
        this.outputAudioCodec = outputAudioCodec;
        this.outputAudioSampleRate = outputAudioSampleRate;
        this.outputAudioChannel = outputAudioChannel;
    }

    /**
     * The command-queue methods act as a group. getFrontCommand does not remove anything, and only
     * removeFrontCommand advances to the next command.
     */
    public abstract int getCommandCount();

    public abstract Command getFrontCommand();

    @NonNull
    public abstract MediaKey getInputVideoRecord();

    /**
     * The grid identifies each item by the input file's key, so two conversions of the same input
     * share a media key.
     */
    @Override
    public MediaKey getMediaKey() {
        return getInputVideoRecord();
    }

    public int getOutputAudioChannel() {
        return outputAudioChannel;
    }

    @NonNull
    public String getOutputAudioCodec() {
        return outputAudioCodec;
    }

    public int getOutputAudioSampleRate() {
        return outputAudioSampleRate;
    }

    @NonNull
    public String getOutputContainer() {
        return outputContainer;
    }

    public abstract ArrayList<String> getOutputFilePaths();

    @NonNull
    public String getOutputVideoCodec() {
        return outputVideoCodec;
    }

    public float getOutputVideoFrameRate() {
        return outputVideoFrameRate;
    }

    @NonNull
    public String getOutputVideoRes() {
        return outputVideoRes;
    }

    public abstract long getTimestampMs();

    public int getType() {
        return type;
    }

    public abstract boolean hasMoreCommand();

    public boolean isUseProFeature() {
        return useProFeature;
    }

    public abstract void removeFrontCommand();
}
