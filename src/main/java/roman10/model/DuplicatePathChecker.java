/*
 * Keeps a single process-wide set of conversion output paths so that a new conversion's output
 * path can be tested against those already in use. reload rebuilds the set from the stored
 * conversions. addPath tests and claims a path in one step, and checkPath only tests. All three
 * lock the same instance, so they never interleave.
 */
package roman10.model;

import java.util.HashSet;

import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;

public class DuplicatePathChecker {
    /**
     * Created lazily by duplicatePathChecker under the class lock, so concurrent first calls still
     * share one instance.
     */
    private static DuplicatePathChecker instance;
    private final HashSet<String> outputPaths = new HashSet<String>();
    private DuplicatePathChecker() {
    }
    public static DuplicatePathChecker duplicatePathChecker() {
        synchronized (DuplicatePathChecker.class) {
            if (instance == null) {
                instance = new DuplicatePathChecker();
            }
            return instance;
        }
    }

    /**
     * The test and the insert run under one lock, so when two callers add the same path, exactly
     * one of them gets true.
     */
    public boolean addPath(String path) {
        synchronized(this) {
            if (!outputPaths.contains(path)) {
                outputPaths.add(path);
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * The answer can be stale as soon as the lock is released; only addPath actually reserves a
     * path.
     */
    public boolean checkPath(String path) {
        synchronized (this) {
            return !outputPaths.contains(path);
        }
    }

    public void reload(DirectoryCacheSet<Conversion> conversionProfiles) {
        synchronized (this) {
            // Clearing comes first, so a null collection leaves the set empty rather than
            // unchanged.
            outputPaths.clear();
            if (conversionProfiles != null) {
                for (Conversion conversion: conversionProfiles) {
                    // Single and multi-trial conversions add only their front command's output
                    // path, and add nothing once they have no commands left. Multi-output
                    // conversions add the output path of every command.
                    if (conversion instanceof SingleConversion || conversion instanceof MultiTrialConversion) {
                        if (conversion.hasMoreCommand()) {
                            outputPaths.add(conversion.getFrontCommand().getOutputVideoPath());
                        }
                    }
                    else if (conversion instanceof MultiOutputsConversion) {
                        for (Command command: ((MultiOutputsConversion) conversion).getAllCommands()) {
                            outputPaths.add(command.getOutputVideoPath());
                        }
                    }
                }
            }
        }
    }

}
