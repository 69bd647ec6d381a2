/*
 * Checks the preference helpers in P: the output folder of each media kind follows its own storage
 * choice, and the premium flag set by billing turns pro features on and ads and the pro mark off.
 */
package roman10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roman10.media.converterv2.R;

@RunWith(RobolectricTestRunner.class)
public class PTest {

    @Test
    public void outputDirectoryFollowsTheChosenStorage() {
        Context context = RuntimeEnvironment.getApplication();
        P.setVideoPrimaryStorageOutputDirectory(context, "/sdcard/out/video");
        P.setAudioPrimaryStorageOutputDirectory(context, "/sdcard/out/audio");
        assertEquals("/sdcard/out/video", P.getVideoOutputDirectory(context));
        assertEquals("/sdcard/out/audio", P.getAudioOutputDirectory(context));

        // the settings screen (SettingsFragmentV19) picks the secondary storage and its folder
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.pref_video_output_storage_option_key), "1")
            .putString(context.getString(R.string.pref_output_video_secondary_storage_directory_key), "/storage/sd/Movies")
            .apply();
        // Storage option "1" for video switches the video folder to the secondary directory, while
        // audio keeps its primary folder because its own option was not touched.
        assertEquals("/storage/sd/Movies", P.getVideoOutputDirectory(context));
        assertEquals("/sdcard/out/audio", P.getAudioOutputDirectory(context));
    }

    @Test
    public void onlyBillingMakesTheUserPremium() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh install is not premium: pro is locked, and ads and the pro mark show.
        assertFalse(P.ifAllowPro(context));
        assertTrue(P.ifShowAds(context));
        assertTrue(P.ifShowProMark(context));

        P.setPremiumStatus(context, true);
        assertTrue(P.ifAllowPro(context));
        assertFalse(P.ifShowAds(context));
        assertFalse(P.ifShowProMark(context));

        // Clearing the status turns ads back on, so premium can be revoked as well as granted.
        P.setPremiumStatus(context, false);
        assertFalse(P.ifAllowPro(context));
        assertTrue(P.ifShowAds(context));
    }
}
