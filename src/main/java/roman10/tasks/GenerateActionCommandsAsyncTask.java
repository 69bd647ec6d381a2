/*
 * Builds conversion commands for a list of input files under one conversion profile and stores
 * them in the command cache directory. The profile decides whether the job is video or audio:
 * profile id 5, or a parent id of 5, means audio, and everything else means video. The profile
 * also picks the command factory, which turns each file's metadata into a Conversion. Inputs that
 * lack the needed stream are skipped, and each accepted file logs its extension and codecs to
 * analytics. The integer result tells listeners whether the commands were saved (0) or why not.
 */
package roman10.tasks;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixlevel.analytics2.firebase.FAnalytics;
import ixlevel.commons.task.Task;
import ixlevel.commons.task.TaskListener;
import ixlevel.utils.assertion.Assertion;
import ixlevel.utils.resource.FileUtils;

import roman10.analytics.crashlytics.FabricLogger;
import roman10.analytics.crashlytics.OutputDirectoryException;
import roman10.analytics.firebase.MediaInfoEvents;
import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.factory.AudioOnlyProfileCommandFactory;
import roman10.media.converterv2.commands.factory.DefaultProfileCommandFactory;
import roman10.media.converterv2.commands.factory.KeepQualityProfileCommandFactory;
import roman10.media.converterv2.commands.factory.ManualProfileCommandFactory;
import roman10.media.converterv2.commands.factory.MinSizeProfileCommandFactory;
import roman10.media.converterv2.commands.factory.ProfileCommandFactory;
import roman10.media.converterv2.commands.factory.ReduceSizeProfileCommandFactory;
import roman10.media.converterv2.commands.factory.RotateProfileCommandFactory;
import roman10.media.converterv2.commands.factory.VideoOnlyProfileCommandFactory;
import roman10.media.converterv2.metadata.MediaMetadata;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.ConversionProfile;
import roman10.utils.Globals;
import roman10.utils.Utils;

public class GenerateActionCommandsAsyncTask extends Task {

    private final Context appContext;
    private final List<String> filePathList;
    private final  ConversionProfile profile;
    /**
     * When true, any input that the factory splits into more than one output command cancels the
     * whole batch.
     */
    private final boolean abortOnMultiSegments;
    @NonNull
    private final String saveToPath;

    /**
     * Set when the background work starts and cleared in onPostExecute, so it reads true from then
     * until listeners are told the task has finished.
     */
    private boolean isRunning;

    public GenerateActionCommandsAsyncTask(Context appContext, ConversionProfile profile, List<String> filePathList, boolean abortOnMultiSegments, @NonNull String saveToPath) {
        Assertion.assertTrue(appContext instanceof Application);

        this.appContext = appContext;
        this.profile = profile;
        this.filePathList = filePathList;
        this.abortOnMultiSegments = abortOnMultiSegments;
        this.saveToPath = Assertion.checkNotNull(saveToPath);
    }

    @Override
    protected void onPreExecute() {
        Assertion.assertMainThread();
        super.onPreExecute();
        for (TaskListener listener : listeners) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        isRunning = true;
        int retCode = 0;
        // Preset profiles choose a factory by their own id. Custom profiles inherit one from
        // parentProfileId. For example, a custom profile with parent 5 gets
        // AudioOnlyProfileCommandFactory. An id with no case in getProfileCommandFactory yields
        // null.
        ProfileCommandFactory commandFactory = profile.isPreset() ?getProfileCommandFactory(profile.profileId) : getProfileCommandFactory(profile.parentProfileId);
        ArrayList<Conversion> generatedCommands = new ArrayList<>(filePathList.size());
        boolean videoFound = false;
        boolean audioFound = false;
        for (String mediaFPath : filePathList) {
            MediaMetadata metadata = MediaMetadataExtractor.extract(mediaFPath);
            // Exactly one of convertToVideo and convertToAudio is true, so each file is checked
            // against the stream the profile needs. Skipped files set neither found flag and log
            // no analytics.
            if (convertToVideo() && !metadata.hasVideo()) {
                // skip audio file when generating a video profile
                continue;
            }
            if (convertToAudio() && !metadata.hasAudio()) {
                // skip video file when generating an audio file
                continue;
            }
            // Both flags are set from whatever streams the kept file has, even one the profile
            // does not use.
            if (metadata.hasVideo()) {
                videoFound = true;
            }
            if (metadata.hasAudio()) {
                audioFound = true;
            }
            FAnalytics fAnalytics = Globals.getInstance(appContext).getFAnalytics();
            MediaInfoEvents.logInputFileExtEvent(fAnalytics, FileUtils.getFileExtension(mediaFPath));
            MediaInfoEvents.logVideoCodecEvent(fAnalytics, metadata.videoCodec);
            MediaInfoEvents.logAudioCodecEvent(fAnalytics, metadata.audioCodec);
            Conversion command = commandFactory.produceCommand(profile, metadata, Utils.getMaxVideoBitrate(), Utils.getMaxResolution(), saveToPath,abortOnMultiSegments);
            // A null command drops only this file, but the found flags it set still count toward
            // the checks after the loop.
            if (command != null) {
                // The output directory check only logs a problem and never stops the command from
                // being added.
                checkOutputDirectory(command);
                generatedCommands.add(command);
            }

            // A split input aborts everything: commands already generated for earlier files are
            // discarded as well, so nothing is saved, and the result is 102.
            if (abortOnMultiSegments && command instanceof MultiOutputsConversion && command.getCommandCount() > 1) {
                generatedCommands.clear();
                retCode = 102;
                break;
            }
        }

        // These checks come before the retCode test. A video job where no kept file had video
        // returns 104, and an audio job with no audio returns 103. An empty input list therefore
        // ends in 104 or 103. A 102 abort normally keeps its code, because the file that caused it
        // already set the matching found flag.
        if (convertToVideo() && (!videoFound)) {
            retCode = 104;
        } else if (convertToAudio() && (!audioFound)) {
            retCode = 103;
        } else if (retCode == 0){
            // Commands are written to the cache only when nothing failed above. An IOException
            // there turns the result into 1.
            try {
                // No error so far, save the results
                Utils.getOrCreateCommandCacheDirectory(appContext).addAll(generatedCommands);
            } catch (IOException e) {
                e.printStackTrace();
                retCode = 1;
            }
        }

        return retCode;
    }

    /**
     * Looks only at the first command of a conversion. It reports, without throwing, when the
     * output file has no parent directory or the parent cannot be written.
     */
    private void checkOutputDirectory(@NonNull Conversion command) {
        Command cmd = command.getFrontCommand();
        if (cmd != null) {
            File output = new File(cmd.getOutputVideoPath());
            if (output.getParentFile() == null) {
                FabricLogger.fabricLogger(appContext).logException(OutputDirectoryException.outputDirectoryException("output directory parent is null" + output.getAbsolutePath()));
            } else if (!output.getParentFile().canWrite()){
                FabricLogger.fabricLogger(appContext).logException(OutputDirectoryException.outputDirectoryException("output directory parent cannot write" + output.getAbsolutePath()));
            }
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer retCode) {
        isRunning = false;
        // Update UI
        for (TaskListener listener : listeners) {
            listener.onTaskFinished(retCode);
        }
        listeners.clear();
    }

    private boolean convertToAudio() {
            return !convertToVideo();
    }

    private boolean convertToVideo() {
        // Id 5 is the case that maps to AudioOnlyProfileCommandFactory, and a profile inherits the
        // audio mode through its parent id as well.
        return ((profile.profileId != 5) && (profile.parentProfileId != 5));
    }

    /**
     * Maps a profile id to a new factory instance for each call. The ids are 1–6, 4999 and 5000,
     * and any other id returns null.
     */
    private ProfileCommandFactory getProfileCommandFactory(int profileId) {
        ProfileCommandFactory factory = null;
        switch (profileId) {
            case 1:
                factory = new DefaultProfileCommandFactory();
                break;
            case 2:
                factory = new ReduceSizeProfileCommandFactory();
                break;
            case 3:
                factory = new KeepQualityProfileCommandFactory();
                break;
            case 4:
                factory = new ManualProfileCommandFactory();
                break;
            case 5:
                factory = new AudioOnlyProfileCommandFactory();
                break;
            case 6:
                factory = new RotateProfileCommandFactory();
                break;
            case 4999:
                factory = new MinSizeProfileCommandFactory();
                break;
            case 5000:
                factory = new VideoOnlyProfileCommandFactory();
                break;
            default:
                factory = null;
                break;
        }
        return factory;
    }
}
