/*
 * Opens the details screens under Robolectric, through AppRunner or ActivityController, for files
 * that TestMedia makes with ffmpeg in a temporary folder, then checks the text they show. Media
 * details show one file's metadata and pass the file to other apps for play and share. History and
 * running-conversion details show each field as input >> output. Most tests drive the rename
 * dialog through the rename helper, then check the toasts for refused names, the renamed file, the
 * media cache row, and the title after the screen is recreated.
 */
package roman10.media.converterv2.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.database.MediaCacheContentProvider;
import roman10.media.converterv2.metadata.MediaMetadataExtractor;
import roman10.model.HistoryItemData;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Intents are built against this one application and started activities are read from it, so
   * getNextStartedActivity sees whatever any screen started.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Fields hold combined strings such as "44100Hz" or "aac >> mp3", and the tests compare them
   * whole.
   */
  private static String text(DetailsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * The file name, with its extension, is the collapsing toolbar's title.
   */
  private static String title(DetailsActivity activity) {
    return ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString();
  }

  // the rename menu item, a name typed into the dialog, and save
  private static void rename(DetailsActivity activity, String name) {
    shadowOf(activity).clickMenuItem(R.id.menu_rename);
    // The dialog opened by the menu item is the latest one ShadowAlertDialog has recorded.
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.filename)).setText(name);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs what the click posted, so a refusal's toast is already shown
    // when the helper returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void mediaDetailsShowTheFilesMetadata() throws Exception {
    File video = TestMedia.video(tmp.getRoot());
    AppRunner runner = new AppRunner();
    DetailsActivity activity = (DetailsActivity) runner.start(
        MediaDetailsActivity.createStartIntent(app, video.getAbsolutePath(), 3));

    // the screenshot is taken from the video in the background
    ImageView screenshot = (ImageView) activity.findViewById(R.id.screenshot);
    // Polls up to 100 times, letting background work run through runUntilIdle(50) each time, and
    // stops as soon as the image is set.
    for (int i = 0; i < 100 && screenshot.getDrawable() == null; i++) {
      runner.runUntilIdle(50);
    }
    assertNotNull(screenshot.getDrawable());
    assertEquals("pattern with tone.mp4", title(activity));
    // The path field holds the folder, not the file; the file name is in the title.
    assertEquals(video.getParent(), text(activity, R.id.path));
    // The 3 s from TestMedia.video, written as hours, minutes and seconds.
    assertEquals("00:00:03", text(activity, R.id.duration));
    assertEquals("mpeg4", text(activity, R.id.video_codec));
    assertEquals("160x120", text(activity, R.id.resolution));
    // TestMedia's 25 fps, shown with two decimals.
    assertEquals("25.00fps", text(activity, R.id.frame_rate));
    // The number depends on ffmpeg's encoding, so only the unit is checked.
    assertTrue(text(activity, R.id.video_bitrate).endsWith("Kbps"));
    assertEquals("aac", text(activity, R.id.audio_codec));
    assertEquals("44100Hz", text(activity, R.id.audio_sample_rate));
    // The lavfi sine source produces one channel.
    assertEquals("1", text(activity, R.id.audio_channel_count));

    // play and share hand the file to other apps
    shadowOf(activity).clickMenuItem(R.id.menu_play);
    // getNextStartedActivity returns recorded starts in order, so play comes out first.
    Intent play = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("video/*", play.getType());
    assertEquals(video.getAbsolutePath(), play.getData().getPath());
    shadowOf(activity).clickMenuItem(R.id.menu_share);
    // Share starts an intent whose EXTRA_INTENT holds the ACTION_SEND carrying the file's Uri.
    Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void renameRefusesEmptyAndTakenNamesThenRenamesFileAndCache() throws Exception {
    File video = TestMedia.video(tmp.getRoot());
    new File(tmp.getRoot(), "taken.mp4").createNewFile();
    // A cache row for the video is inserted so the rename's change of path and title can be read
    // back at the end.
    app.getContentResolver().insert(MediaCacheContentProvider.CONTENT_URI,
        MediaMetadataExtractor.mediaItemData(video.getAbsolutePath()).createContentValues());
    AppRunner runner = new AppRunner();
    DetailsActivity activity = (DetailsActivity) runner.start(
        MediaDetailsActivity.createStartIntent(app, video.getAbsolutePath(), 3));

    rename(activity, "");
    assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
    // The name is typed without an extension, and taken.mp4 already sits beside the video, so this
    // name is refused too.
    rename(activity, "taken");
    assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
    runner.runUntilIdle(0);
    // After both refusals the video is still in place.
    assertTrue(video.exists());

    rename(activity, "renamed");
    // Lets the accepted rename finish before the file, the title and the row are checked.
    runner.runUntilIdle(500);
    File renamed = new File(tmp.getRoot(), "renamed.mp4");
    assertFalse(video.exists());
    assertTrue(renamed.exists());
    assertEquals("renamed.mp4", title(activity));
    Cursor cursor = app.getContentResolver().query(MediaCacheContentProvider.CONTENT_URI,
        new String[]{"path", "title"}, null, null, null);
    // The cache holds only the row inserted above, now with the new absolute path and the title
    // without its extension.
    assertTrue(cursor.moveToFirst());
    assertEquals(renamed.getAbsolutePath(), cursor.getString(0));
    assertEquals("renamed", cursor.getString(1));
    cursor.close();
  }

  @Test
  public void conversionDetailsShowInputAgainstOutput() throws Exception {
    File output = TestMedia.audio(tmp.getRoot());
    HistoryItemData history = HistoryItemData.historyItemData(1, "/m/in.mp4", output.getAbsolutePath(),
        output.getName(), 3, "mp4", 1000, output.length(), "h264", "320x240", 500, 25f, "aac", 128, 44100, 2,
        1, 2, 0);
    DetailsActivity done = (DetailsActivity) new AppRunner().start(HistoryDetailsActivity.createStartIntent(app, history));
    assertEquals("tone.mp3", title(done));
    // 22050 Hz and mp3 are not among the history arguments. They match what TestMedia.audio wrote,
    // so the right side of each field follows the output file itself.
    assertEquals("aac >> mp3", text(done, R.id.audio_codec));
    assertEquals("44100Hz >> 22050Hz", text(done, R.id.audio_sample_rate));
    assertEquals("00:00:03 >> 00:00:02", text(done, R.id.duration));

    // a conversion still running shows what it makes of its input
    ConvertingDetailsActivity.start(done, 3, output.getAbsolutePath(),
        new ArrayList<>(Collections.singletonList("/out/tone.ogg")), 2, "mp3", "ogg", 0L, "", "", "", "",
        -1, 0f, 0f, "mp3", "vorbis", 64, 1, 2, 22050, 44100);
    // Robolectric records the start made above instead of running it, and AppRunner opens the
    // recorded intent.
    DetailsActivity running = (DetailsActivity) new AppRunner().start(
        shadowOf(app).getNextStartedActivity());
    // Shows the path of the first output, the list's only entry.
    assertEquals("/out/tone.ogg", text(running, R.id.to_path));
    assertEquals("mp3 >> vorbis", text(running, R.id.audio_codec));
    assertEquals("1 >> 2", text(running, R.id.audio_channel_count));
    assertEquals("64Kbps >> N/A", text(running, R.id.audio_bitrate));
  }

  @Test
  public void refusedNameKeepsTheRenameDialogOpen() throws Exception {
    File video = TestMedia.video(tmp.getRoot());
    new File(tmp.getRoot(), "taken.mp4").createNewFile();
    AppRunner runner = new AppRunner();
    DetailsActivity activity = (DetailsActivity) runner.start(
        MediaDetailsActivity.createStartIntent(app, video.getAbsolutePath(), 3));

    rename(activity, "taken");
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // A refusal leaves the same dialog showing, so a second name can be typed into it.
    assertTrue(dialog.isShowing());
    ((EditText) dialog.findViewById(R.id.filename)).setText("renamed");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    runner.runUntilIdle(500);
    // An accepted name closes the dialog and renames the file.
    assertFalse(dialog.isShowing());
    assertTrue(new File(tmp.getRoot(), "renamed.mp4").exists());
  }

  @Test
  public void renamedFileKeepsItsNameWhenTheScreenIsRecreated() throws Exception {
    File video = TestMedia.video(tmp.getRoot());
    File output = TestMedia.audio(tmp.getRoot());
    AppRunner runner = new AppRunner();
    // Built with ActivityController so that recreate() can later rebuild each screen as a
    // configuration change does.
    ActivityController<MediaDetailsActivity> media = Robolectric.buildActivity(MediaDetailsActivity.class,
        MediaDetailsActivity.createStartIntent(app, MediaMetadataExtractor.mediaItemData(video.getAbsolutePath()))).setup();
    ActivityController<HistoryDetailsActivity> history = Robolectric.buildActivity(HistoryDetailsActivity.class,
        HistoryDetailsActivity.createStartIntent(app, HistoryItemData.historyItemData(1, video.getAbsolutePath(),
            output.getAbsolutePath(), output.getName(), 3, "mp4", 1000, output.length(), "h264", "320x240", 500,
            25f, "aac", 128, 44100, 2, 1, 2, 0))).setup();

    // Names are typed without an extension, and each screen keeps its own file's: .mp4 for the
    // video, .mp3 for the audio.
    rename(media.get(), "video");
    rename(history.get(), "audio");
    runner.runUntilIdle(500);
    // e.g. the device is turned
    assertEquals("video.mp4", title(media.recreate().get()));
    // Both recreated screens show the new names, not the ones in the intents that started them.
    assertEquals("audio.mp3", title(history.recreate().get()));
  }

  @Test
  public void fileWithoutExtensionIsRenamed() throws Exception {
    // The video is moved to a name with no extension; its mp4 data is unchanged.
    File video = Files.move(TestMedia.video(tmp.getRoot()).toPath(), tmp.getRoot().toPath().resolve("clip")).toFile();
    AppRunner runner = new AppRunner();
    DetailsActivity activity = (DetailsActivity) runner.start(
        MediaDetailsActivity.createStartIntent(app, video.getAbsolutePath(), 3));

    rename(activity, "renamed");
    runner.runUntilIdle(500);
    // With no extension to keep, the new name is used exactly as typed.
    assertTrue(new File(tmp.getRoot(), "renamed").exists());
    assertEquals("renamed", title(activity));
  }
}
