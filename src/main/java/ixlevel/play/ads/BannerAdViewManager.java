/*
 * Manages one banner ad inside a parent view, and does nothing at all when built disabled.
 * maybeCreateAd builds the banner and adds it to the parent, and maybeLoadAd then requests an ad
 * for it. onPause and onResume forward to the banner and to a private WebView, and destroy
 * detaches and releases both. destroy removes the view from the parent stored at creation. Until
 * maybeCreateAd has run, the load, pause and resume calls leave the banner alone.
 */
package ixlevel.play.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ixlevel.utils.assertion.Assertion;

public final class BannerAdViewManager implements AdViewManager
{
    @Nullable
    private final String adUnitId;
    private final boolean enable;
    private AdView adView;
    private ViewGroup adViewParent;
    @Nullable
    private final WebView webView;

    private BannerAdViewManager(@NonNull Context context, boolean enable, @Nullable String adUnitId)
    {
        this.enable = enable;
        if (enable)
        {
            Assertion.checkNotNull(adUnitId);
        }

        this.adUnitId = adUnitId;

        // The extra WebView exists so its timers can be paused and resumed with the banner;
        // pauseTimers and resumeTimers act on every WebView in the process.
        this.webView = enable ? new WebView(context) : null;
    }

    public static BannerAdViewManager adViewManager(@NonNull Context context, boolean enable,
                                                    @Nullable String adUnitId)
    {
        return new BannerAdViewManager(context, enable, adUnitId);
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
            // Uses the parent saved by maybeCreateAd, which is always set whenever adView is
            // non-null.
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

        adView = new AdView(adViewParent.getContext());
        // AdSize.BANNER is the standard fixed banner size; when enabled, the constructor has
        // already checked that the unit id is non-null.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        adViewParent.addView(adView);
    }

    @Override
    public void maybeLoadAd()
    {
        if (!enable)
        {
            return;
        }

        if (adView != null)
        {
            AdRequest request = new AdRequest.Builder()
                    .build();
            adView.loadAd(request);
        }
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
