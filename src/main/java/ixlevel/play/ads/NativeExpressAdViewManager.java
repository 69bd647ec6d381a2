/*
 * Manages one native express ad centered in a parent view, and does nothing when built disabled.
 * maybeCreateAd builds the ad at a fixed size and adds it to the parent, and maybeLoadAd requests
 * an ad for it. onPause and onResume forward to the ad and to a private WebView, and destroy
 * detaches and releases both. maybeLoadAd needs maybeCreateAd to have run first, and destroy
 * removes the view from the parent saved there.
 */
package ixlevel.play.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import ixlevel.utils.assertion.Assertion;

public final class NativeExpressAdViewManager implements AdViewManager
{
    @Nullable
    private final String adUnitId;
    private final boolean enable;
    private NativeExpressAdView adView;
    private ViewGroup adViewParent;
    @Nullable
    private final WebView webView;

    private NativeExpressAdViewManager(@NonNull Context context, boolean enable, @Nullable String adUnitId)
    {
        this.enable = enable;
        if (enable)
        {
            Assertion.checkNotNull(adUnitId);
        }
        this.adUnitId = adUnitId;

        // Created only when enabled. Its pauseTimers and resumeTimers calls act on all WebViews in
        // the process, not just this one.
        this.webView = enable ? new WebView(context) : null;
    }

    /**
     * Returns the interface type, so callers use this manager only through AdViewManager.
     */
    public static AdViewManager adViewManager(@NonNull Context context, boolean enable,
                                              @Nullable String adUnitId)
    {
        return new NativeExpressAdViewManager(context, enable, adUnitId);
    }

    @Override
    public void destroy()
    {
        if (!enable)
        {
            return;
        }

        if (adView != null)
        {
            // Clearing the listener first means no listener is called during or after teardown.
            adView.setAdListener(null);
            adView.destroy();
            adViewParent.removeView(adView);
        }
        webView.destroy();
    }

    @Override
    public boolean isEnabled()
    {
        return enable;
    }

    @Override
    public void maybeCreateAd(@NonNull ViewGroup adViewParent)
    {
        if (!enable)
        {
            return;
        }

        this.adViewParent = adViewParent;
        Context context = adViewParent.getContext();

        adView = new NativeExpressAdView(context);
        // The size is 360 wide by 80 high, in density-independent pixels.
        AdSize adSize = new AdSize(360, 80);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);

        // Wrap-content size with centered gravity keeps the fixed-size ad in the middle; these
        // params suit a FrameLayout parent.
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adViewLayoutParams.gravity = Gravity.CENTER;
        adViewParent.addView(adView, adViewLayoutParams);
    }

    @Override
    public void maybeLoadAd()
    {
        if (!enable)
        {
            return;
        }

        // Registers a device id so that this device gets test ads rather than live ones.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("50B9D4F8B86B145EBE43A439F7912999")
                .build();
        adView.loadAd(request);
    }

    @Override
    public void onPause()
    {
        if (!enable)
        {
            return;
        }

        if (adView != null)
        {
            adView.pause();
            if (webView != null)
            {
                webView.pauseTimers();
            }
        }
    }

    @Override
    public void onResume()
    {
        if (!enable)
        {
            return;
        }

        if (adView != null)
        {
            adView.resume();
            if (webView != null)
            {
                webView.resumeTimers();
            }
        }
    }

}
