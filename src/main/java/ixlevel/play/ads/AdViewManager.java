/*
 * Contract for an ad view's lifecycle: create it in a parent, load, pause, resume and destroy.
 */
package ixlevel.play.ads;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

public interface AdViewManager
{
    void destroy();

    boolean isEnabled();

    void maybeCreateAd(@NonNull ViewGroup adViewParent);

    void maybeLoadAd();

    void onPause();

    void onResume();
}
