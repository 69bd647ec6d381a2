/*
 * Runs queued conversion jobs one at a time on the thread that calls run. For each job it hands
 * the front command to native code through naMain. Results and progress for that command arrive
 * through the public notifyStatus and updateProgress. Jobs come from a persisted directory cache
 * ordered by timestamp. notifyStatus records history, cleans up output and decides per job type
 * whether the job is removed, trimmed or kept. The run loop and these hooks share mRunning,
 * mConversion, command, mTotalFrameNum and the wake lock, and every outcome is reported to the
 * Callback.
 */
package roman10.media.converterv2.processing;

import android.content.ContentValues;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;
import ixlevel.utils.log.L;

import roman10.P;
import roman10.media.converterv2.commands.Command;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.commands.MultiTrialConversion;
import roman10.media.converterv2.commands.SingleConversion;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;
import roman10.media.converterv2.remote.RemoteGlobals;
import roman10.utils.Utils;

/**
 * 1. interacting with the native part 2. interacting with the service 3.
 * updating databases 4. sending status of the conversion to the service
 * 
 */
public class VideoProcessingRunnable implements Runnable {
	/**
	 * Status codes passed to notifyStatus; any value other than these two is handled as a failure.
	 */
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_CANCEL = 111;

	/**
	 * Values for the history table's status column; notifyStatus only inserts rows for success, so
	 * only CONVERSION_SUCCCESS is written here.
	 */
	public static final int CONVERSION_CANCEL = 3;
	public static final int CONVERSION_SUCCCESS = 1;
	public static final int CONVERSION_FAILURE = 2;

	static {
		// Loaded once at class initialization, before any native method below can be called.
		System.loadLibrary("avutil-54");
		System.loadLibrary("swresample-1");
		System.loadLibrary("avcodec-56");
		System.loadLibrary("avformat-56");
		System.loadLibrary("swscale-3");
		System.loadLibrary("avfilter-5");
		System.loadLibrary("chocolate");
	}
	/**
	 * naMain receives this instance and, when debug is enabled, a debug file path, otherwise null;
	 * naStop is what both cancel paths use.
	 */
	private native int naMain(VideoProcessingRunnable v, String debugFilePath);
	private native void naStop();
	private native int naGetVideoLength(String file_path);
	private native void naSetReportInterval(int interval);

	private final Context context;
	private boolean useAndroidEncoder = false;
	private final Callback callback;
	/**
	 * Set to the cache size when run starts and incremented by addOneTask; it is only shown in the
	 * queue notification and is not decreased as jobs finish.
	 */
	private int mNumOfTasks;
	/**
	 * A new lock is created and acquired for each command in run and released in notifyStatus.
	 */
	private PowerManager.WakeLock mWl;

	private DirectoryCacheSet<Conversion> mCacheSet;

	/**
	 * Expected frame count of the current command, used as the denominator in updateProgress; 0
	 * means unknown.
	 */
	private int mTotalFrameNum = 0;
	private String[] mCmdStr;
	// we need to make sure the thread can be stopped all the time, a loop flag
	// enclosing the processing job is maintained
	private boolean mRunning = false;

	/**
	 * Current job and its front command, set in run and read by notifyStatus, updateProgress and
	 * cancelOneTask.
	 */
	private Conversion mConversion;
	private Command command;

	public VideoProcessingRunnable(Context ctx, Callback cb) {
		context = ctx;
		callback = cb;
		if (P.getEnableDebug(context)) {
			RemoteGlobals.getInstance().initPrintWriter(ctx);
		} else {
			RemoteGlobals.getInstance().printWriter = null;
		}
		// read queued commands
		try {
			// An existing cache named cmd is only reloaded; a newly obtained one also gets the
			// timestamp order, so getFirstMember returns the oldest job. An IOException is only
			// printed.
			mCacheSet = DirectoryCacheFactory.getCache("cmd");
			if (mCacheSet != null) {
				mCacheSet.reload();
			} else {
				mCacheSet = Utils.getOrCreateCommandCacheDirectory(ctx);
				// Explicit comparison rather than returning ts1 - ts2 avoids truncating a long
				// difference to int; e.g. 1000 sorts before 2000.
				mCacheSet.setSortOrder(new Comparator<Conversion>() {
					@Override
					public int compare(Conversion i1, Conversion i2) {
						long ts1 = i1.getTimestampMs();
						long ts2 = i2.getTimestampMs();
						if (ts1 < ts2)
							return -1;
						else if (ts1 == ts2)
							return 0;
						else
							return 1;
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		L.d(this, "cache size " + mCacheSet.size(), RemoteGlobals.getInstance().printWriter);
		// Set last so the loop in run may start.
		mRunning = true;
	}

	/**
	 * A multi-trial job counts as critical only when a single command remains; e.g. with 3 trials
	 * queued, a failure of the first is not critical. notifyStatus calls this before trimming the
	 * front command.
	 */
	private boolean isCritical(Conversion conversion) {
		return (conversion instanceof SingleConversion)
				|| (conversion instanceof MultiOutputsConversion)
				|| (conversion instanceof MultiTrialConversion && conversion
						.getCommandCount() == 1);
	}

	private void maybeUpdateStatusNotification(Conversion conversion, String srcPath,
											   String outputTitle, int status,
											   String logStr) {
		// Success and cancel always notify; a failure is announced only when no retry is pending.
		// For multi-trial jobs this is checked after notifyStatus has removed the failed command.
		switch (status) {
			case STATUS_SUCCESS:
				VideoProcessingNotificationHelper.notificationHelper(context)
						.notifyStatusNotification(VideoProcessingNotificationHelper.STATUS_SUCCESS, srcPath, outputTitle,
								logStr);
				break;
			case STATUS_CANCEL:
				VideoProcessingNotificationHelper.notificationHelper(context)
						.notifyStatusNotification(VideoProcessingNotificationHelper.STATUS_CANCEL, srcPath, outputTitle,
								logStr);
				break;
			default: // failure
				if (conversion instanceof SingleConversion ||
						conversion instanceof MultiOutputsConversion ||
						(conversion instanceof MultiTrialConversion
								&& !conversion.hasMoreCommand())) {
					VideoProcessingNotificationHelper.notificationHelper(context)
							.notifyStatusNotification(VideoProcessingNotificationHelper.STATUS_FAIL, srcPath, outputTitle,
									logStr);
				}
				break;
		}
	}

	private void updateDatabase(ContentValues cv) {
		context.getContentResolver().insert(ConversionHistoryContentProvider.CONTENT_URI, cv);
	}

	public void addOneTask() {
		// Reloading lets the running loop see job files written since the last read.
		mCacheSet.reload();
		mNumOfTasks++;
	}

	/**
	 * Only interrupts native work; the outcome still arrives through notifyStatus.
	 */
	public void cancelCurrentTask() {
		L.d(this, "stopping current command", RemoteGlobals.getInstance().printWriter);
		naStop();
	}

	public void cancelOneTask(long timeMs) {
		// A timestamp that is not the current job's removes the first queued job with that
		// timestamp; the break ends iteration right after modifying the set.
		if (mConversion == null || mConversion.getTimestampMs() != timeMs) {
			L.d(this, "stopping queued command", RemoteGlobals.getInstance().printWriter);
			for (Conversion cmd : mCacheSet){
                if (cmd.getTimestampMs() == timeMs){
                    mCacheSet.remove(cmd);
                    break;
                }
            }
		} else {
			L.d(this, "stopping current command with ts " + timeMs + ":"
							+ mConversion.getTimestampMs(), RemoteGlobals.getInstance().printWriter);
			naStop();
		}
	}

    public boolean ifRunning() {
        return mRunning;
    }

	/**
	 * Builds one history row from the command's input metadata, with stime from run and etime set
	 * to now.
	 */
	public void notifyStatus(int status, String logStr) {
		mRunning = false;
		ContentValues cvSucess = new ContentValues();
		String srcFile = command.getInputVideoPath();
		cvSucess.put("src", srcFile);
		String destFile = command.getOutputVideoPath();
		File destFileHandle = new File(destFile);
		String destTitle = destFileHandle.getName();
		cvSucess.put("src", srcFile);
		cvSucess.put("dest", destFile);
		cvSucess.put("dtitle",
				destTitle);
		cvSucess.put("ssize",
				command.inFileSizeBytes);
		// Read before any delete below, so it is the output size at report time.
		cvSucess.put("dsize", destFileHandle.length());
		cvSucess.put("sduration",
				command.inFileDurationSecs);
		cvSucess.put("scontainer",
				command.inFileContainer);
		cvSucess.put("scodec",
				command.inVideoCodec);
		cvSucess.put("sres",
				command.inVideoRes);
		cvSucess.put("sbitrate",
				command.inVideoBitrateKbps);
		cvSucess.put("sfr",
				command.inVideoFps);
		cvSucess.put("sacodec",
				command.inAudioCodec);
		cvSucess.put("sasr",
				command.inAudioSampleRateHz);
		cvSucess.put("sabr",
				command.inAudioBitrateKbps);
		cvSucess.put("sach",
				command.inAudioChannelCount);
		cvSucess.put("stime",
				command.startTime);
		long currentTime = System.currentTimeMillis();
		cvSucess.put("etime", currentTime);
		switch (status) {
			case STATUS_SUCCESS:
				// update db
				cvSucess.put("status", CONVERSION_SUCCCESS);
				updateDatabase(cvSucess);
                ixlevel.utils.Utils.updateMediaStore(context, new String[]{destFile});
				MediaScanService.scanFile(context, destFile);
				break;
			case STATUS_CANCEL: // canceled
				// Partial output from a cancelled or failed run is removed.
				destFileHandle.delete();
				break;
			default: // error
				destFileHandle.delete();
		}

		// Duration is now minus start, e.g. started at 10,000 ms and reported at 70,000 ms gives
		// 60,000 ms.
		callback.notifyStatus(status, mConversion, command, isCritical(mConversion), currentTime - command.startTime);

		if (mConversion instanceof SingleConversion ||
				mConversion instanceof MultiOutputsConversion ||
				mConversion instanceof MultiTrialConversion){
			if (mConversion instanceof SingleConversion) {
				L.i("xxx single command: remove processing commmand");
				mCacheSet.remove(mConversion);
				callback.onOneCommandCompleted();
			} else if (mConversion instanceof MultiTrialConversion) {
				L.i("xxx MultiTrialCommand: status: " + status);
				if (status == STATUS_SUCCESS ||
						status == STATUS_CANCEL) {
					mCacheSet.remove(mConversion);
					callback.onOneCommandCompleted();
				} else {
					//remove the current 'front' command
					mConversion.removeFrontCommand();
					mCacheSet.update(mConversion);
					//if no more commands, 'completed' must be the fail case
					if (!mConversion.hasMoreCommand()) {
						mCacheSet.remove(mConversion);
						callback.onOneCommandCompleted();
					}
					L.i("xxx: multitrial command has more conversion? "
							+ mConversion.hasMoreCommand());
				}
			} else if (mConversion instanceof MultiOutputsConversion){
				L.i("xxx MultiOutputsCommand: status: " + status
								+ ":" + mConversion.getCommandCount());
				// for all outputs, we never
				// 1. complete the task in case of canceling the current task
				// 2. or completing the task if one of the commands has failed
				if (status == STATUS_SUCCESS) {
					mConversion.removeFrontCommand();
					L.i("xxx MultiOutputsCommand "
							+ mConversion.getCommandCount() + ":"
							+ mConversion.hasMoreCommand());
					//we want to remove the command only when it has completed
					if (!mConversion.hasMoreCommand()) {
						L.i("xxx MultiOutputsCommand: no more action commands");
						mCacheSet.remove(mConversion);
						callback.onOneCommandCompleted();
					} else {
						L.i("xxx MultiOutputsCommand: update command count: "
										+ mConversion.getCommandCount());
						mCacheSet.update(mConversion);
					}
				} else {
					L.i("xxx MultiOutputsCommand: status cancel or fail ");
					mCacheSet.remove(mConversion);
					callback.onOneCommandCompleted();
				}
			}
		}
		maybeUpdateStatusNotification(mConversion, srcFile, destTitle, status, logStr);
		
		// Checking isHeld avoids releasing a lock that is no longer held.
		if (mWl != null && mWl.isHeld()) {
			mWl.release();
		}

		//we stop the service if it is in-active (=all tasks are done or the current one is done/failed)
		callback.beforeProcessTerminated();
	}

	@Override
	public void run() {
		// Jobs are taken oldest first; a job stays in the cache while its command runs, and
		// notifyStatus decides its removal.
		mNumOfTasks = mCacheSet.size();
		while (mRunning && !mCacheSet.isEmpty()) {
			mConversion = mCacheSet.getFirstMember();
			command = mConversion.getFrontCommand();
			// A job with no command left is discarded and reported as completed.
			if (command == null) {
				mCacheSet.remove(mConversion);
				callback.onOneCommandCompleted();
				continue;
			}
			// notify client current processing cached file
			VideoProcessingNotificationHelper.notificationHelper(context)
					.startOrUpdateQueueNotification(command.getOutputVideoPath(), mNumOfTasks);

			L.i(this, "proc command " + command.toString());
			L.d(this, "proc command "
					+ command.toString(), RemoteGlobals.getInstance().printWriter);
			// A command without an input path is dropped without onOneCommandCompleted.
			if (TextUtils.isEmpty(command.getInputVideoPath())) {
				L.e(this, "video file path is null",
						RemoteGlobals.getInstance().printWriter);
				mCacheSet.remove(mConversion);
				continue;
			}
			// acquire the lock to keep the device from sleeping
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"videoProcessing");
			mWl.acquire();
			// figure out how many frames
			mTotalFrameNum = (int) (command.inFileDurationSecs * command.inVideoFps);
			if (mTotalFrameNum <= 0)
				mTotalFrameNum = 0;
			L.d(this, "No. of frames: " + mTotalFrameNum, RemoteGlobals.getInstance().printWriter);
			command.startTime = System.currentTimeMillis();
			mCmdStr = command.toStringArray();
			// we need to set the report interval of the program, if it is too
			// small, it may stall the program
			if (mTotalFrameNum > 10000) {
				naSetReportInterval(7);
			} else if (mTotalFrameNum > 1000) {
				naSetReportInterval(6);
			} else {
				naSetReportInterval(5);
			}
			// The debug path is in the app's private files directory.
			naMain(this, P.getEnableDebug(context) ? context
					.getFileStreamPath("debug_jni_remote.txt")
					.getAbsolutePath() : null);
		}
		// Reached when the queue is empty or mRunning was cleared; clients are told all commands
		// are done.
		mRunning = false;

		VideoProcessingNotificationHelper.notificationHelper(context).cancelQueueNotification();
		L.d(this, "service stop self", RemoteGlobals.getInstance().printWriter);
		callback.onAllCommandsCompleted();

	}
	
	/**
	 * Only clears the flag; the loop checks it before the next job and does not interrupt the
	 * running native command.
	 */
	public void stop() {
		mRunning = false;
	}

	/**
	 * Percent is frameIndex * 100 / total, e.g. frame 1800 of 3615 gives about 49.8; a zero index
	 * or zero total reports 0, avoiding a 0/0 NaN. Requires a current job because it reads
	 * mConversion.
	 */
	public void updateProgress(String pathVideoIn, int frameIndex, float fps) {
		float percentageComplete = 0f;
		if (frameIndex != 0 && mTotalFrameNum != 0)
			percentageComplete = frameIndex * 100.0f / mTotalFrameNum;
		callback.onProgressUpdate(percentageComplete, mConversion.getTimestampMs());
		VideoProcessingNotificationHelper.notificationHelper(context)
				.startOrUpdateTaskNotification(mTotalFrameNum, frameIndex, fps);
	}

	public interface Callback {
		void beforeProcessTerminated();
		/**
		 * The callback will only be invoked when one command per conversion job
		 * is completed
		 */
		void onOneCommandCompleted();

		void onAllCommandsCompleted();

		/**
		 * progressRatio carries a percentage from 0 to 100, not a fraction.
		 */
		void onProgressUpdate(float progressRatio, long timeMills);

		void notifyStatus(int status, Conversion conversion, Command command,
						  boolean critical, long duration);
	}

}
