/*
 * Lazily created process-wide singleton. On the first getInstance it sets up analytics, reads the
 * external storage state, creates the video and audio output folders named in preferences, opens a
 * private debug log when debug is enabled, and registers the Glide loader for MediaKey thumbnails.
 * Later callers share this instance and its public mutable fields. Storage status changes only
 * when updateExternalStorageStatus is called again.
 */
package roman10.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;

import ixlevel.analytics2.firebase.FAnalytics;
import ixlevel.play.analytics.Analytics;
import ixlevel.play.inapp.InAppBillingHelper;
import ixlevel.utils.log.L;

import roman10.P;
import roman10.glideintegration.VideoRecordModelLoader;
import roman10.media.converterv2.R;
import roman10.model.MediaKey;

/**
 * The app's per-process state: storage, output folders, debug log, analytics and billing.
 * The processing process has its own {@link roman10.media.converterv2.remote.RemoteGlobals}.
 */
public final class Globals {
    /**
     * Fixed switches: the first two are passed to the analytics and billing helpers, and
     * admobEnabled returns the third.
     */
    private static final boolean ENABLE_ANALYTICS = true;
    private static final boolean ENABLE_IN_APP_BILLING = true;
    private static final boolean ENABLE_ADMOB = true;

    private static Globals mInstance = null;

    private final Context appContext;
    public final Analytics analytics;
    public boolean mIfStorageAvailable;
    public String mExternalRootDir;
    public PrintWriter printWriter = null;
    private String videoDir;
    private String audioDir;

    private Globals(@NonNull Context context) {
        // Keeps the application context, so the singleton does not hold onto whichever activity
        // first called getInstance.
        appContext = context.getApplicationContext();
        analytics = Analytics.getInstance(appContext, ENABLE_ANALYTICS, R.xml.global_tracker);
        updateExternalStorageStatus(appContext);
        setVideoDir(P.getVideoOutputDirectory(appContext));
        setAudioDir(P.getAudioOutputDirectory(appContext));
        // When debug is off or the file cannot be opened, printWriter stays null, so anything
        // writing to it must check for null first; when it is open, autoflush is on.
        if (P.getEnableDebug(appContext)) {
            try {
                printWriter = new PrintWriter(appContext.openFileOutput("debug.txt", Context.MODE_PRIVATE), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                L.e("cannot open debug file");
            }
        }
        // thumbnails of the media grids and the details screens: load(MediaKey)
        Glide.get(appContext).register(MediaKey.class, InputStream.class, new VideoRecordModelLoader.Factory());
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context is used
     * only on the first call.
     */
    public static synchronized Globals getInstance(@NonNull Context context) {
        if (mInstance == null) {
            mInstance = new Globals(context);
        }
        return mInstance;
    }

    public void updateExternalStorageStatus(@NonNull Context context) {
        // Storage counts as available only in the MEDIA_MOUNTED state; the root path is recorded
        // either way.
        mIfStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        mExternalRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getVideoDir() {
        return videoDir;
    }

    public void setVideoDir(String dir) {
        // The path is stored whether or not mkdirs creates the folder or finds it already there.
        videoDir = dir;
        new File(dir).mkdirs();
    }

    public String getAudioDir() {
        return audioDir;
    }

    public void setAudioDir(String dir) {
        audioDir = dir;
        new File(dir).mkdirs();
    }

    public FAnalytics getFAnalytics() {
        return FAnalytics.getInstance(appContext);
    }

    public InAppBillingHelper getInAppBillingHelper(@NonNull Context context) {
        // the Play public key, kept in pieces
        String base64EncodedPublicKey = appContext.getString(R.string.s1) + appContext.getString(R.string.s2)
                + appContext.getString(R.string.s3) + appContext.getString(R.string.s4)
                + appContext.getString(R.string.s5) + appContext.getString(R.string.s6)
                + appContext.getString(R.string.s7);
        // The key is the seven string resources joined in order s1 to s7. The billing helper
        // receives the application context together with this class's Firebase analytics.
        return InAppBillingHelper.getInstance(context.getApplicationContext(), base64EncodedPublicKey,
                ENABLE_IN_APP_BILLING, getFAnalytics());
    }

    public boolean admobEnabled() {
        // Returns the fixed switch as set in this class.
        return ENABLE_ADMOB;
    }
}
