/*
 * Robolectric test of adding a file from the Library's menu. addFile clicks the add-file item,
 * checks that a chooser was started for a result, and answers it with RESULT_OK and the file's
 * URI. profileSelection looks among the activity's fragments for the profile dialog, or returns
 * null. The test mounts external storage before the app starts. It then checks that a file without
 * media gets a toast and no dialog, and that a video opens the dialog with its path.
 */
package roman10.media.converterv2.main.recyclerviewfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.dialogs.ProfileSelectionDialogFragment;
import roman10.media.converterv2.main.ActivityMain;
import roman10.utils.Globals;

@RunWith(RobolectricTestRunner.class)
public class AddFileTest {
  /**
   * TemporaryFolder gives each test a fresh folder and deletes it afterwards; the test media are
   * written into it.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // the Library's "add file" menu opens the system picker, which answers with the chosen file
  private static void addFile(AppRunner runner, ActivityMain main, File file) throws Exception {
    shadowOf(main).clickMenuItem(R.id.menu_add_file);
    // The menu click must have started an activity for a result; this takes that pending request
    // off the shadow's queue.
    ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
    // Answering with the request's own intent makes the activity receive the result as the reply
    // to that request.
    shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    // The caller asserts on the toast or the dialog right after this, so the work triggered by the
    // result has to finish first.
    runner.runUntilIdle(500);
  }

  /**
   * Returns the first ProfileSelectionDialogFragment the fragment manager holds, or null when
   * there is none; the test uses the null case to show that a file was refused.
   */
  private static ProfileSelectionDialogFragment profileSelection(ActivityMain main) {
    for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof ProfileSelectionDialogFragment) {
        return (ProfileSelectionDialogFragment) fragment;
      }
    }
    return null;
  }

  @Test
  public void aFileWithoutVideoOrAudioIsRefusedAMediaFileGoesOnToConversion() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Storage is mounted in the shadow environment and passed to Globals before the activity
    // starts, so the app sees mounted storage from its first screen.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Globals.getInstance(app).updateExternalStorageStatus(app);
    AppRunner runner = new AppRunner();
    ActivityMain main = (ActivityMain) runner.start(new Intent(app, ActivityMain.class));

    addFile(runner, main, TestMedia.notMedia(tmp.getRoot()));
    // The toast is matched by its exact text.
    assertEquals("The file holds neither video nor audio.", ShadowToast.getTextOfLatestToast());
    assertNull(profileSelection(main));

    File video = TestMedia.video(tmp.getRoot());
    addFile(runner, main, video);
    // the profile choice for the video, the first step of a conversion
    assertEquals(video.getAbsolutePath(),
        profileSelection(main).getArguments().getStringArrayList("file_paths").get(0));
  }
}
