/*
 * Checks the convert options screen end to end under Robolectric. pick shows the profile dialog
 * from a plain host activity, clicks a row and starts the ConvertOptionsActivity it launches.
 * waitUntil polls for work done on other threads, such as the Convert task, profile saves and
 * deletes, with a 60 s wall-clock limit. Spinners, menu items and dialogs are then driven, and
 * results are read back from the views, the profile content provider and the command cache. setUp
 * points the app's video folder at a temporary folder and closes any open command cache; tearDown
 * stops the video service, restores the folder and releases the billing helper.
 */
package roman10.media.converterv2.options.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ixlevel.play.inapp.PremiumDialogFragment;
import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.P;
import roman10.media.converterv2.AppRunner;
import roman10.media.converterv2.R;
import roman10.media.converterv2.TestMedia;
import roman10.media.converterv2.commands.Conversion;
import roman10.media.converterv2.commands.MultiOutputsConversion;
import roman10.media.converterv2.database.ProfileContentProvider;
import roman10.media.converterv2.dialogs.ProfileSelectionDialogFragment;
import roman10.media.converterv2.processing.VideoServiceHandler;
import roman10.model.ConversionProfile;
import roman10.model.ConversionProfileBuilder;
import roman10.utils.Globals;
import roman10.utils.Utils;

/** The convert options screen: profiles, options, the premium refusals and the Convert results. */
@RunWith(RobolectricTestRunner.class)
public class ConvertOptionsActivityTest {
    /**
     * Modes passed to the profile dialog.
     */
    private static final int VIDEO = 0;
    private static final int AUDIO = 1;
    /**
     * A row position in the video profile list, not a mode; used both for picking in the dialog
     * and as a spinner position.
     */
    private static final int MANUAL = 3;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new runner for each test, made in setUp.
     */
    private AppRunner runner;
    /**
     * The app's video folder before the test, put back in tearDown.
     */
    private String videoDir;

    @Before
    public void setUp() throws Exception {
        // Closes the "cmd" cache if one is open, so no cache state carries over from an earlier
        // test.
        DirectoryCacheSet<Conversion> cache = DirectoryCacheFactory.getCache("cmd");
        if (cache != null) {
            DirectoryCacheFactory.closeCache(cache);
        }
        videoDir = Globals.getInstance(app).getVideoDir();
        // Output goes to a fresh folder under tmp while the test runs.
        Globals.getInstance(app).setVideoDir(tmp.newFolder("video").getAbsolutePath());
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        VideoServiceHandler.videoServiceHandler().stopBgCheck();
        // Stops the background check and the service binding the screens start, so none outlive
        // the test.
        VideoServiceHandler.videoServiceHandler().doUnbindService();
        Globals.getInstance(app).setVideoDir(videoDir);
        // Pairs with onMainActivityCreate in the billing test; it is called after every test.
        Globals.getInstance(app).getInAppBillingHelper(app).onMainActivityDestory();
    }

    /** Picks the profile at a position of the profile dialog of the mode and opens the options it leads to. */
    private ConvertOptionsActivity pick(int mode, int position, File... files) throws Exception {
        // A bare AppCompatActivity is enough to host the dialog fragment.
        AppCompatActivity host = (AppCompatActivity) runner.start(new Intent(app, AppCompatActivity.class));
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        ProfileSelectionDialogFragment.show(mode, host.getSupportFragmentManager(), paths);
        runner.runUntilIdle(200);
        // Clicking a row starts ConvertOptionsActivity through the application, so its intent is
        // read from the app's shadow and started through the runner.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        ConvertOptionsActivity activity =
                (ConvertOptionsActivity) runner.start(shadowOf(app).getNextStartedActivity());
        runner.runUntilIdle(200);
        return activity;
    }

    /** Runs the main looper's due work, without moving its clock, until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit; the test fails if the condition is still false after 60 s.
        long deadline = System.currentTimeMillis() + 60000L;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives worker threads time to post their results between passes.
            Thread.sleep(10);
        }
    }

    /** The dialog shown once the Convert task is done. */
    private static AlertDialog dialogAfterTask() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress dialog of the task is replaced by the result dialog when the task
                // ends.
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Spinner spinner(ConvertOptionsActivity activity, int id) {
        return (Spinner) activity.findViewById(id);
    }

    private void select(ConvertOptionsActivity activity, int spinnerId, int position) throws Exception {
        // The runner then lets the selection listener and what it posts run.
        spinner(activity, spinnerId).setSelection(position);
        runner.runUntilIdle(200);
    }

    private static boolean shown(ConvertOptionsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Saves a custom profile made from a preset, as the Save menu does. */
    private void saveCustomProfile(ConversionProfileBuilder preset, String name) throws Exception {
        // The preset is saved with type 0 and the temp folder as output path, through the same
        // provider the screen reads.
        app.getContentResolver().insert(ProfileContentProvider.CONTENT_URI, ConversionProfile
                .createCustomConversionProfile(preset.setType(0).setSaveToPath(tmp.getRoot().getAbsolutePath())
                        .createConversionProfile(), name).createContentValues());
    }

    private List<String> profileNames() {
        List<String> names = new ArrayList<>();
        // Ordered by _id, so a newly saved profile comes last.
        try (Cursor cursor = app.getContentResolver().query(ProfileContentProvider.CONTENT_URI,
                new String[]{"name"}, null, null, "_id asc")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void theProfilePickedOpensWithItsOptions() throws Exception {
        File video = TestMedia.video(tmp.getRoot());
        ConvertOptionsActivity manual = pick(VIDEO, MANUAL, video);
        // The video list holds 8 built-in profiles, and the picked row stays selected on the
        // screen.
        assertEquals(8, spinner(manual, R.id.convert_options_profile_spinner).getCount());
        assertEquals(MANUAL, spinner(manual, R.id.convert_options_profile_spinner).getSelectedItemPosition());
        // The title counts the files passed in.
        assertEquals("Convert 1 file", manual.getSupportActionBar().getTitle());
        assertEquals("3GP", spinner(manual, R.id.convert_options_container_format_spinner).getSelectedItem());
        assertEquals("MPEG-4", spinner(manual, R.id.convert_options_encoding_format_spinner).getSelectedItem());
        assertEquals("AAC", spinner(manual, R.id.convert_options_audio_format_spinner).getSelectedItem());
        // 4096x2160 is a size of its own: no width and height to fill in
        select(manual, R.id.convert_options_resolution_spinner, 15);
        assertEquals("4096x2160", spinner(manual, R.id.convert_options_resolution_spinner).getSelectedItem());
        assertFalse(shown(manual, R.id.convert_options_resolution_width));
        assertFalse(shown(manual, R.id.convert_options_resolution_height));

        // the audio list holds the audio profile and the custom profiles made from it
        saveCustomProfile(new ConversionProfileBuilder().setProfileId(5).setContainerIdx(0).setAudioCodecIdx(1)
                .setAudioModeIdx(1).setAudioBitrateIdx(4).setAudioSampleRateIdx(0).setAudioChannelIdx(1), "Voice");
        // The same file passed twice counts as 2 files; row 1 is the saved "Voice", so its
        // container index 0, bitrate index 4 and channel index 1 show as M4A, 64 kbps and Mono.
        ConvertOptionsActivity audio = pick(AUDIO, 1, video, video);
        assertEquals(2, spinner(audio, R.id.convert_options_profile_spinner).getCount());
        assertEquals("Convert 2 files", audio.getSupportActionBar().getTitle());
        assertEquals("M4A", spinner(audio, R.id.convert_options_container_format_spinner).getSelectedItem());
        assertEquals("64 kbps", spinner(audio, R.id.convert_options_ab_spinner).getSelectedItem());
        assertEquals("Mono", spinner(audio, R.id.convert_options_ac_spinner).getSelectedItem());
        // Audio profiles hide the video codec row.
        assertFalse(shown(audio, R.id.convert_options_encoding_format));
    }

    @Test
    public void anUnpaidProChoiceOpensTheUpgradeDialogAndStaysRefused() throws Exception {
        // Starts the billing helper so the upgrade dialog can open; released in tearDown.
        Globals.getInstance(app).getInAppBillingHelper(app).onMainActivityCreate();
        File video = TestMedia.video(tmp.getRoot());

        // a pro profile picked in the dialog: the screen keeps the first profile
        ConvertOptionsActivity activity = pick(VIDEO, 1, video);
        // Picking a pro profile leaves the screen on the first profile and opens the upgrade
        // dialog.
        assertEquals(0, spinner(activity, R.id.convert_options_profile_spinner).getSelectedItemPosition());
        DialogFragment upgrade = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PremiumDialogFragment.TAG);
        assertNotNull(upgrade);
        upgrade.dismiss();
        runner.runUntilIdle(200);

        // a pro container: refused, the upgrade dialog opens, and its purchase leaves the user unpaid
        select(activity, R.id.convert_options_profile_spinner, MANUAL);
        // Container position 2 is refused, so the spinner goes back to 3GP.
        select(activity, R.id.convert_options_container_format_spinner, 2);
        assertEquals("3GP", spinner(activity, R.id.convert_options_container_format_spinner).getSelectedItem());
        upgrade = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PremiumDialogFragment.TAG);
        ((AlertDialog) upgrade.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.runUntilIdle(200);
        assertFalse(P.ifAllowPro(app));
        // Frame rate position 7 is refused too: the spinner returns to 0 and its entry field stays
        // hidden.
        select(activity, R.id.convert_options_framerate_spinner, 7);
        assertEquals(0, spinner(activity, R.id.convert_options_framerate_spinner).getSelectedItemPosition());
        assertFalse(shown(activity, R.id.convert_options_framerate_specify));
    }

    @Test
    public void convertReportsMissingStreamsAndAsksBeforeMakingSegments() throws Exception {
        // An audio-only file under a video profile is refused with a message.
        ConvertOptionsActivity video = pick(VIDEO, MANUAL, TestMedia.audio(tmp.getRoot()));
        shadowOf(video).clickMenuItem(R.id.menu_convert);
        assertEquals("The file holds no video.", message(dialogAfterTask()));

        // A non-media file under the audio profile fails the audio check.
        ConvertOptionsActivity audio = pick(AUDIO, 0, TestMedia.notMedia(tmp.getRoot()));
        shadowOf(audio).clickMenuItem(R.id.menu_convert);
        assertEquals("The file holds no audio.", message(dialogAfterTask()));
        // Neither refused Convert queued a command.
        assertEquals(0, Utils.getOrCreateCommandCacheDirectory(app).size());

        // a custom Reduce size profile of 1 MB for 60 s of video at the 300 kbps floor: 3 segments of 20 s
        saveCustomProfile(new ConversionProfileBuilder().setProfileId(2).setTargetSize(1f).setContainerIdx(0)
                .setVideoCodecIdx(0).setVideoFPSIdx(0).setVideoResIdx(0).setAudioCodecIdx(1).setAudioModeIdx(0)
                .setAudioQualityIdx(2).setAudioSampleRateIdx(0).setAudioChannelIdx(1), "Half a megabyte");
        File longVideo = new File(tmp.getRoot(), "long.mp4");
        // Needs an ffmpeg binary on the PATH; it writes 60 s of 320x240 video with a sine track.
        Process ffmpeg = new ProcessBuilder(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-y",
                "-f", "lavfi", "-i", "testsrc=duration=60:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=60", "-c:v", "mpeg4", "-c:a", "aac",
                longVideo.getAbsolutePath())).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // Row 8 is the custom profile just saved, after the 8 built-in rows.
        final ConvertOptionsActivity segments = pick(VIDEO, 8, longVideo);
        shadowOf(segments).clickMenuItem(R.id.menu_convert);
        AlertDialog ask = dialogAfterTask();
        assertEquals("Split into several files?", shadowOf(ask).getTitle().toString());
        // Nothing is queued until the split is accepted.
        assertEquals(0, Utils.getOrCreateCommandCacheDirectory(app).size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the conversion is queued.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return segments.isFinishing();
            }
        });
        // The one queued conversion has 3 commands, and its first output adds a _seg0 suffix and
        // the 3GP extension of container index 0.
        Conversion queued = Utils.getOrCreateCommandCacheDirectory(app).getFirstMember();
        assertTrue(queued instanceof MultiOutputsConversion);
        assertEquals(3, queued.getCommandCount());
        assertTrue(queued.getOutputFilePaths().get(0).endsWith("/long_seg0.3gp"));
    }

    @Test
    public void savesAndDeletesACustomProfile() throws Exception {
        ConvertOptionsActivity activity = pick(VIDEO, MANUAL, TestMedia.video(tmp.getRoot()));
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Deleting a built-in profile shows a message instead of a confirmation.
        assertEquals("Built-in profiles cannot be deleted.", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Container position 1 is MP4, as the check after saving shows.
        select(activity, R.id.convert_options_container_format_spinner, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.dialog_profile_name_edit)).setText("My MP4");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Spinner profiles = spinner(activity, R.id.convert_options_profile_spinner);
        // The save completes later, so this polls until the spinner holds the 9th row.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profiles.getCount() == 9;
            }
        });
        assertEquals("My MP4", profileNames().get(8));
        // The new profile is selected on the screen once saved.
        assertEquals(8, profiles.getSelectedItemPosition());
        assertEquals("MP4", spinner(activity, R.id.convert_options_container_format_spinner).getSelectedItem());

        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Confirms the deletion of the selected custom profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profiles.getCount() == 8;
            }
        });
        assertFalse(profileNames().contains("My MP4"));
        // After deletion the selection falls back to row 0.
        assertEquals(0, profiles.getSelectedItemPosition());
    }

    @Test
    public void sharedFilesOpenTheOptions() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(Uri.fromFile(TestMedia.video(tmp.getRoot())),
                Uri.fromFile(TestMedia.audio(tmp.getRoot()))));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(streams.get(1), "audio/*");
        for (Intent intent : Arrays.asList(share, view)) {
            // Both a multi-file share and a single audio view resolve first to
            // ConvertOptionsActivity.
            List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
            assertEquals(ConvertOptionsActivity.class.getName(), handlers.get(0).activityInfo.name);
        }
        // Started by class so the runner can create it directly.
        share.setClass(app, ConvertOptionsActivity.class);
        ConvertOptionsActivity activity = (ConvertOptionsActivity) runner.start(share);
        assertEquals("Convert 2 files", activity.getSupportActionBar().getTitle());
    }

    /**
     * Sets the pickers in the order findPickers finds them; more values than pickers fails on get.
     */
    private static void setPickers(Dialog dialog, int... values) {
        List<NumberPicker> pickers = new ArrayList<>();
        findPickers(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
    }

    /**
     * Depth-first walk of the view tree, adding pickers in layout order.
     */
    private static void findPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPickers(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void trimTimesArePickedInHoursMinutesAndSeconds() throws Exception {
        ConvertOptionsActivity activity = pick(VIDEO, MANUAL, TestMedia.video(tmp.getRoot()));
        Button start = (Button) activity.findViewById(R.id.convert_options_start_time_edit);
        Button end = (Button) activity.findViewById(R.id.convert_options_convert_end_time_edit);
        assertEquals("To the end", end.getText().toString());

        start.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Start time", shadowOf(picker).getTitle().toString());
        // Hours, minutes and seconds, shown as "01:02:05".
        setPickers(picker, 1, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:02:05", start.getText().toString());

        end.performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        setPickers(picker, 1, 30, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:30:00", end.getText().toString());
        // the picker opens at the time shown; 00:00:00 means to the end
        end.performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        findPickers(picker.getWindow().getDecorView(), pickers);
        // Picker 1, the minutes, opens at the 30 shown on the button.
        assertEquals(30, pickers.get(1).getValue());
        setPickers(picker, 0, 0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("To the end", end.getText().toString());
    }
}
