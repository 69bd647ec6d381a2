package roman10.media.converterv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ixlevel.serialization.persist.DirectoryCacheFactory;
import ixlevel.serialization.persist.DirectoryCacheSet;

import roman10.P;
import roman10.media.converterv2.database.ConversionHistoryContentProvider;

/**
 * The start command (README): runs the app under Robolectric from its launcher intent, prints
 * what the screen shows and writes a screenshot to target/start-app.png.
 *
 *   mvn -B -q test -Dtest=StartApp [-Dmedia=DIR] [-Dsection=drawer_item_browse] [-Dconvert=true]
 *
 * -Dmedia sets the app's included folders to DIR before the start, so the library scan lists that
 * folder's files, and puts DIR on the device's storage; -Dsection picks a drawer item once the app has started.
 * -Dconvert converts the Library's first video as a user does (long-press, the action mode's Convert, the
 * first profile, the options' Convert), waits until the processing service has finished it, then shows
 * the Converted section and prints the output file.
 * (Not a test: surefire's default includes leave it out of the plain build.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

  /**
   * Runs as a JUnit test only so that the Robolectric runner hosts the app; it is picked by name
   * with -Dtest.
   */
  @Test
  public void start() throws Exception {
    String media = System.getProperty("media");
    if (media != null && !media.isEmpty()) {
      // the device's storage holds the folder: Browse starts at its parent
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // getAbsoluteFile comes first so that a relative DIR such as "media" still has a parent; new
      // File("media").getParentFile() alone is null.
      ShadowEnvironment.setExternalStorageDirectory(new File(media).getAbsoluteFile().getParentFile().toPath());
      P.setIncludedFolders(RuntimeEnvironment.getApplication(),
          Collections.singleton(new File(media).getAbsolutePath()));
    }

    AppRunner runner = new AppRunner();
    Activity activity = runner.start(runner.launcherIntent());
    runner.runUntilIdle(3000);

    String section = System.getProperty("section");
    // Boolean.getBoolean is true only for the value "true" in any case; a bare -Dconvert sets an
    // empty value and leaves this off.
    if (Boolean.getBoolean("convert")) {
      // On false the dialog has already been printed, and the run ends without a screen print or a
      // screenshot.
      if (!convert(runner, activity)) {
        return;
      }
      // A conversion overrides -Dsection, so the run always ends on the Converted section.
      section = "drawer_item_converted";
    }
    if (section != null && !section.isEmpty()) {
      NavigationView navigationView = find(activity.getWindow().getDecorView(), NavigationView.class);
      // getIdentifier turns the drawer item's resource name into its id; a name that is not an id
      // resource gives 0.
      navigationView.getMenu().performIdentifierAction(
          activity.getResources().getIdentifier(section, "id", activity.getPackageName()), 0);
      runner.runUntilIdle(3000);
    }

    View decor = activity.getWindow().getDecorView();
    int width = activity.getResources().getDisplayMetrics().widthPixels;
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    // The size follows the qualifiers: 360x640 dp at hdpi's density of 1.5 gives 540x960 pixels.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // a first frame starts the drawables' fade-ins; the screenshot is a frame a second later
    draw(decor, bitmap);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    draw(decor, bitmap);

    print(activity);
    if (Boolean.getBoolean("convert")) {
      // Every history row is read, so each output the conversion wrote is printed.
      try (Cursor cursor = activity.getContentResolver().query(ConversionHistoryContentProvider.CONTENT_URI,
          new String[]{"dest"}, null, null, null)) {
        while (cursor.moveToNext()) {
          File output = new File(cursor.getString(0));
          // A row whose file is not on disk is still printed and marked "(missing)".
          System.out.println("output: " + output + (output.isFile() ? " (" + output.length() + " bytes)" : " (missing)"));
        }
      }
    }
    // Without -Dbuild.dir the file goes under "target", relative to the working directory.
    File png = new File(System.getProperty("build.dir", "target"), "start-app.png");
    // Creates the folder so that opening the stream does not fail on a fresh checkout.
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + png.getAbsolutePath());
  }

  /**
   * Converts the Library's first video as a user does. The processing service runs in a process of its
   * own, with its own copy of the queue: once the options screen has queued the conversion and closed,
   * the queue this process holds is dropped before the service starts (as ConvertEndToEndTest does).
   * Returns false, having printed the dialog, when the options screen answers Convert with a dialog.
   */
  private static boolean convert(AppRunner runner, Activity activity) throws Exception {
    ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performLongClick();
    // Each step idles the app before the next click, so the view that the click needs (the action
    // mode's menu, the profile list, the options screen) exists by then.
    runner.runUntilIdle(200);
    activity.findViewById(R.id.menu_convert).performClick();
    runner.runUntilIdle(200);
    // Kept so the loop below can tell this list apart from a newer dialog.
    AlertDialog profiles = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(profiles).clickOnItem(0);
    // Under Robolectric a started activity is only recorded, so the options screen is created here
    // from the recorded intent.
    Activity options = runner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    runner.runUntilIdle(200);
    shadowOf(options).clickMenuItem(R.id.menu_convert);
    // There is no time limit: the wait ends only when the screen finishes or a dialog answers.
    while (!options.isFinishing()) {
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // A ProgressDialog is not taken as an answer, and the profile list stays the latest dialog
      // until a newer one appears.
      if (dialog != profiles && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        return false;
      }
      shadowOf(Looper.getMainLooper()).idle();
      // The sleep gives the app's background threads time to run between idles.
      Thread.sleep(10);
    }
    DirectoryCacheFactory.closeCache(DirectoryCacheFactory.getCache("cmd"));
    long deadline = System.currentTimeMillis() + 300000L;
    DirectoryCacheSet<?> queue;
    // After the close, getCache gives null until the cache is opened again, and a null counts as
    // not done. The loop therefore waits for the reopened queue to become empty, or for five
    // minutes (300000 ms) to pass. After a timeout the method still returns true.
    while (((queue = DirectoryCacheFactory.getCache("cmd")) == null || !queue.isEmpty())
        && System.currentTimeMillis() < deadline) {
      runner.runUntilIdle(0);
    }
    runner.runUntilIdle(1000);
    return true;
  }

  private static void draw(View decor, Bitmap bitmap) {
    // EXACTLY makes the decor fill the whole bitmap, whatever size it was given before.
    decor.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
    // Clears to transparent so that the second frame does not draw over the first.
    bitmap.eraseColor(0);
    decor.draw(new Canvas(bitmap));
  }

  /**
   * Prints the activity class, the toolbar title, the drawer items and the tabs, with the checked
   * or selected entry in brackets, and then what is shown.
   */
  private static void print(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    StringBuilder out = new StringBuilder("\n=== ").append(activity.getClass().getName()).append('\n');
    if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
      out.append("toolbar: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
    }
    NavigationView navigationView = find(decor, NavigationView.class);
    if (navigationView != null) {
      out.append("drawer:");
      Menu menu = navigationView.getMenu();
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        out.append(item.isChecked() ? " [" + item.getTitle() + "]" : " " + item.getTitle());
      }
      out.append('\n');
    }
    TabLayout tabs = find(decor, TabLayout.class);
    if (tabs != null) {
      out.append("tabs:");
      for (int i = 0; i < tabs.getTabCount(); i++) {
        TabLayout.Tab tab = tabs.getTabAt(i);
        out.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
      }
      out.append('\n');
    }
    printShown(decor, out);
    System.out.println(out);
  }

  // the lists and the texts on screen, in view order
  private static void printShown(View view, StringBuilder out) {
    // getGlobalVisibleRect is false for a view that is wholly clipped or scrolled off the screen,
    // so the view and its subtree are skipped.
    if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
      return;
    }
    if (view instanceof RecyclerView) {
      RecyclerView recyclerView = (RecyclerView) view;
      // The count is the adapter's total, while only the bound rows are printed, so "list (40
      // items)" can be followed by fewer lines.
      int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
      out.append("list (").append(count).append(" items):\n");
      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        StringBuilder item = new StringBuilder();
        texts(recyclerView.getChildAt(i), item);
        out.append("  -").append(item).append('\n');
      }
      return;
    }
    // The toolbar's title is skipped because print already wrote it.
    if (view instanceof TextView && !(view.getParent() instanceof android.support.v7.widget.Toolbar)
        && ((TextView) view).getText().length() > 0) {
      out.append("text: ").append(((TextView) view).getText()).append('\n');
    }
    // Tabs and drawer items are left out here because print writes them on lines of their own.
    if (view instanceof ViewGroup && !(view instanceof TabLayout) && !(view instanceof NavigationView)) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printShown(group.getChildAt(i), out);
      }
    }
  }

  /**
   * Joins a row's texts with spaces. There is no on-screen check, so a row that is partly off the
   * screen still gives all its texts.
   */
  private static void texts(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(' ').append(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  /**
   * Searches depth first and returns the first match in child order, or null when there is none.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
