/*
 * Drives the settings screen opened from the main drawer through three cases: choosing the video
 * output folder in the folder picker, switching debug logging, and choosing folders on a second
 * secondary storage. Each test checks that the choice reaches the preferences in P, Globals and
 * the shown summaries. AppRunner starts the activities, and openSettings is shared by all three
 * tests.
 */
package roman10.media.converterv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import roman10.P;
import roman10.media.converterv2.main.ActivityMain;
import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  /**
   * Supplies a real folder for the picked result; it is deleted after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private final Application app = RuntimeEnvironment.getApplication();

  // the user opens Settings from the main screen's drawer
  private static PreferenceFragment openSettings(AppRunner runner) throws Exception {
    Activity main = runner.start(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
    ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
        .performIdentifierAction(R.id.drawer_item_settings, 0);
    // The drawer action runs after start has returned, so the settings intent it records is taken
    // here and started through the runner.
    Activity settings = runner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    PreferenceFragment fragment =
        (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    // Fails here if another fragment class fills the content view.
    assertTrue(fragment instanceof SettingsFragmentV19);
    return fragment;
  }

  @Test
  public void pickedVideoFolderIsWhereConversionsWrite() throws Exception {
    PreferenceFragment fragment = openSettings(new AppRunner());
    Activity settings = fragment.getActivity();
    Preference videoDir = fragment.findPreference(settings.getString(R.string.pref_output_video_directory_key));
    // Calls the click listener directly, which starts the folder picker for a result.
    videoDir.getOnPreferenceClickListener().onPreferenceClick(videoDir);

    ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
    assertEquals(ActivityFolderBrowser.class.getName(), request.intent.getComponent().getClassName());
    assertEquals(2, request.requestCode);
    String folder = tmp.newFolder("converted").getAbsolutePath();
    // The picker is not run; its result is built here with the same extra key the picker sets.
    shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
        new Intent().putExtra("FOLDER_BROWSER_SELECTED_FOLDER", folder));

    assertEquals(folder, videoDir.getSummary());
    assertEquals(folder, P.getVideoOutputDirectory(app));
    // The new folder must reach the summary, the stored preference and the video folder held by
    // Globals.
    assertEquals(folder, Globals.getInstance(app).getVideoDir());
  }

  @Test
  public void debugSwitchOpensAndClosesTheDebugFile() throws Exception {
    PreferenceFragment fragment = openSettings(new AppRunner());
    SwitchPreference debug = (SwitchPreference) fragment.findPreference("pref_enable_debug");

    // Setting the switch runs its preference listener: debug is stored on, the print writer opens
    // and debug.txt is created in the files folder.
    debug.setChecked(true);
    assertTrue(P.getEnableDebug(app));
    assertNotNull(Globals.getInstance(app).printWriter);
    assertTrue(new File(app.getFilesDir(), "debug.txt").exists());

    debug.setChecked(false);
    // Unchecking drops the writer back to null.
    assertNull(Globals.getInstance(app).printWriter);
  }

  // a device with two secondary storages
  @Implements(className = ShadowContextImpl.CLASS_NAME)
  public static class TwoCards extends ShadowContextImpl {
    @Implementation
    protected File[] getExternalFilesDirs(String type) {
      return new File[]{new File("/sdcard", type), new File("/card1", type), new File("/card2", type)};
    }
  }

  /**
   * Looks up a list preference by its string resource key.
   */
  private static ListPreference list(PreferenceFragment fragment, int key) {
    return (ListPreference) fragment.findPreference(fragment.getString(key));
  }

  /**
   * Picks the second card for both media, then switches video to primary and back again; the
   * earlier video folder must survive that round trip, including after settings is reopened and
   * its summary is rebuilt.
   */
  @Test
  @Config(shadows = TwoCards.class)
  public void folderPickedOnTheSecondCardStaysChosen() throws Exception {
    AppRunner runner = new AppRunner();
    PreferenceFragment fragment = openSettings(runner);
    list(fragment, R.string.pref_video_output_storage_option_key).setValue("1");
    list(fragment, R.string.pref_audio_output_storage_option_key).setValue("1");
    list(fragment, R.string.pref_output_video_secondary_storage_directory_key).setValue("/card2/Movies");
    list(fragment, R.string.pref_output_audio_secondary_storage_directory_key).setValue("/card2/Music");
    // back to the primary storage and again to the secondary one, then settings opened anew
    list(fragment, R.string.pref_video_output_storage_option_key).setValue("0");
    list(fragment, R.string.pref_video_output_storage_option_key).setValue("1");
    // Starts settings again through the runner so the fragment is built anew from the stored
    // values.
    fragment = (PreferenceFragment) runner.start(new Intent(app, SettingsActivity.class))
        .getFragmentManager().findFragmentById(android.R.id.content);

    assertEquals("/card2/Movies", P.getVideoOutputDirectory(app));
    assertEquals("/card2/Music", P.getAudioOutputDirectory(app));
    assertEquals("/card2/Movies", Globals.getInstance(app).getVideoDir());
    assertEquals("/card2/Movies",
        list(fragment, R.string.pref_output_video_secondary_storage_directory_key).getSummary());
  }
}
