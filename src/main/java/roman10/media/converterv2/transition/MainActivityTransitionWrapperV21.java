/*
 * Main-screen transition wrapper for Lollipop and later that opens details screens with a
 * shared-element animation from the tapped thumbnail. Both start methods build the intent for the
 * chosen details screen, then pass it through createAnimationBundle. That method flags the intent,
 * names the thumbnail after a file path and turns the pairing into ActivityOptions. The details
 * screen must derive the same name from the same path for the views to match. The exit transition
 * fades only the content layout.
 */
package roman10.media.converterv2.transition;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.transition.Fade;
import android.util.Pair;
import android.view.View;

import ixlevel.commons.transition.TransitionUtils;

import roman10.media.converterv2.R;
import roman10.media.converterv2.details.HistoryDetailsActivity;
import roman10.media.converterv2.details.MediaDetailsActivity;
import roman10.media.converterv2.main.adapter.MediaGridItem;
import roman10.model.HistoryItemData;
import roman10.model.MediaItemData;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MainActivityTransitionWrapperV21 implements MainActivityTransitionWrapper {
    /**
     * Intent extra set to true on every start that goes through createAnimationBundle.
     */
    public static final String KEY_RUN_TRANSITION = "key_run_transition";

    @NonNull
    private final Activity activity;
    private MainActivityTransitionWrapperV21(Activity activity) {
        this.activity = activity;
    }

    public static MainActivityTransitionWrapperV21 create(@NonNull Activity activity) {
        return new MainActivityTransitionWrapperV21(activity);
    }

    @Override
    public void setExitTransitions() {
        Fade fade = new Fade();

        // Targeting content_layout limits the fade to that subtree instead of the whole window.
        fade.addTarget(R.id.content_layout);
        activity.getWindow().setExitTransition(fade);
    }

    private Bundle createAnimationBundle(Intent intent, View thumbnailView, String filePath) {
        intent.putExtra(KEY_RUN_TRANSITION, true);
        // The name is built from the file path, so each thumbnail gets its own name and only the
        // tapped one pairs with the details view.
        String transitionName = TransitionUtils.encodeTransitionName(activity, R.string.transition_name_screenshot, filePath);
        // The thumbnail is renamed in place because makeSceneTransitionAnimation pairs the view
        // under its current transition name.
        thumbnailView.setTransitionName(transitionName);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                Pair.create(thumbnailView, transitionName));
        return options.toBundle();
    }

    @Override
    public void startDetailsActivity(@NonNull MediaGridItem item, View thumbnailView, int position) {
        Intent startIntent = null;
        if (item instanceof MediaItemData) {
            startIntent = MediaDetailsActivity.createStartIntent(activity, (MediaItemData) item);
        } else {
            startIntent = MediaDetailsActivity.createStartIntent(activity, item.getFilePath(), position);
        }

        // The extra is written into startIntent inside the bundle call, before startActivity reads
        // the intent.
        activity.startActivity(startIntent, createAnimationBundle(startIntent, thumbnailView, item.getFilePath()));
    }

    @Override
    public void startConversionDetailsActivity(@NonNull HistoryItemData item, @Nullable MediaGridItem historyDetailsItem, View thumbnailView) {
        Intent startIntent = null;
        if (historyDetailsItem instanceof MediaItemData) {
            startIntent = HistoryDetailsActivity.createStartIntent(activity, item, (MediaItemData) historyDetailsItem);
        } else {
            startIntent = HistoryDetailsActivity.createStartIntent(activity, item);
        }

        // History entries animate under the converted output path, not the source path.
        activity.startActivity(startIntent, createAnimationBundle(startIntent, thumbnailView, item.outFilePath));
    }
}
