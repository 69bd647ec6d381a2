package roman10.media.converterv2.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import ixlevel.commons.task.TaskFragment;
import ixlevel.utils.Utils;
import ixlevel.utils.resource.FileUtils;
import ixlevel.utils.string.StringFormatter;
import ixlevel.utils.ui.EnterFileNameCallback;
import ixlevel.utils.ui.dialogs.DialogUtils;

import roman10.media.converterv2.MenuUtils;
import roman10.media.converterv2.R;
import roman10.media.converterv2.transition.DummyDetailsActivityTransitionWrapper;
import roman10.media.converterv2.transition.MainActivityTransitionWrapperV21;
import roman10.media.converterv2.transition.MediaDetailsActivityTransitionWrapper;
import roman10.media.converterv2.transition.MediaDetailsActivityTransitionWrapperV21;
import roman10.model.MediaKey;
import roman10.utils.Globals;

/**
 * Base of the details screens: a collapsing toolbar over the screenshot, the cards the subclass
 * plugs in, a FAB, and the play/share/convert/rename actions on {@link #actionFile}.
 */
public abstract class DetailsActivity extends AppCompatActivity {

    private static final String TAG_TASK_FRAGMENT = "task_fragment";
    private static final String NOT_AVAILABLE = "N/A";
    private static final String CONVERSION_SEPARATOR = " >> ";

    public interface Listener {
        void onScreenshotLoaded();
    }

    // the file the actions work on, set by plugInCards
    protected File actionFile;
    // the media type of actionFile (3 video, 4 video or audio, 5 audio, 6 other), set by plugInCards
    protected int mediaType;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected View cardsParent;
    protected TaskFragment taskFragment;
    protected final StringFormatter stringFormatter = new StringFormatter();

    private MediaDetailsActivityTransitionWrapper transitionWrapper;

    /**
     * Inflates the cards into root and sets {@link #actionFile} and {@link #mediaType}.
     */
    public abstract void plugInCards(ViewGroup root, Intent intent, Bundle state);

    public abstract void renameToPath(@NonNull String toPath);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (taskFragment == null) {
            taskFragment = TaskFragment.taskFragment(false);
            fragmentManager.beginTransaction().add(taskFragment, TAG_TASK_FRAGMENT).commit();
        }

        ViewGroup cards = (ViewGroup) findViewById(R.id.cards_parent);
        cardsParent = cards;
        plugInCards(cards, getIntent(), savedInstanceState);
        collapsingToolbar.setTitle(actionFile.getName());

        // the wrapper takes the path the list used for the shared screenshot; a start without the
        // scene transition (e.g. from the Converting list) runs no enter transition to wait for
        if (Utils.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getIntent().getBooleanExtra(MainActivityTransitionWrapperV21.KEY_RUN_TRANSITION, false)) {
            transitionWrapper = MediaDetailsActivityTransitionWrapperV21.create(this, savedInstanceState,
                    actionFile.getAbsolutePath());
        } else {
            transitionWrapper = DummyDetailsActivityTransitionWrapper.create(this);
        }
        transitionWrapper.setUpTransition();
        transitionWrapper.maybeScheduleEnterTransition();
    }

    @Override
    protected void onDestroy() {
        transitionWrapper.cancelEnterTransition();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        transitionWrapper.finishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                transitionWrapper.finishActivity();
                return true;
            case R.id.menu_play:
                MenuUtils.viewFile(this, actionFile, mediaType);
                return true;
            case R.id.menu_share:
                MenuUtils.shareSingleFile(this, actionFile, mediaType);
                return true;
            case R.id.menu_convert:
                MenuUtils.startConversion(this, actionFile, mediaType);
                return true;
            case R.id.menu_rename:
                showRenameDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showRenameDialog() {
        String name = actionFile.getName();
        int dot = name.lastIndexOf('.');
        // the dialog refuses an empty name and a name that is taken, and keeps the extension (if any)
        DialogUtils.enterNameDialog(this, actionFile.getParent(), dot > 0 ? name.substring(dot) : "",
                FileUtils.getFileNameWithoutExt(name), new EnterFileNameCallback() {
                    @Override
                    public void onNameCancalled() {
                    }

                    @Override
                    public void onNameEntered(String newAbsolutePath, String newName) {
                        renameToPath(newAbsolutePath);
                    }
                });
    }

    void loadScreenshot(@NonNull MediaKey mediaKey) {
        // Globals registers the MediaKey model loader with Glide
        Globals.getInstance(this);
        ImageView screenshot = (ImageView) findViewById(R.id.screenshot);
        Glide.with(this)
                .load(mediaKey)
                .listener(new RequestListener<MediaKey, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, MediaKey model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, MediaKey model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // a load from the memory cache may come before the wrapper exists; its timeout starts the transition then
                        if (transitionWrapper != null) {
                            transitionWrapper.onScreenshotLoaded();
                        }
                        return false;
                    }
                })
                .into(screenshot);
    }

    /**
     * @param withFileName true to show the full path, false to show the folder only (the title shows the name)
     */
    void setUpPathView(@NonNull TextView pathView, @NonNull File file, boolean withFileName) {
        pathView.setText(withFileName ? file.getAbsolutePath() : file.getParent());
    }

    // unknown values are -1 (MediaMetadataExtractor)
    CharSequence formatInt(int value, String unitSuffix) {
        return value <= 0 ? NOT_AVAILABLE : value + unitSuffix;
    }

    CharSequence formatFloat(float value, String pattern) {
        return value <= 0 ? NOT_AVAILABLE : stringFormatter.format(pattern, value);
    }

    CharSequence formatConversionInt(int inValue, int outValue, String unitSuffix) {
        return formatInt(inValue, unitSuffix) + CONVERSION_SEPARATOR + formatInt(outValue, unitSuffix);
    }

    CharSequence formatConversionFloat(float inValue, float outValue, String pattern) {
        return formatFloat(inValue, pattern) + CONVERSION_SEPARATOR + formatFloat(outValue, pattern);
    }
}
