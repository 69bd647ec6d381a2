/*
 * Shows a full-screen interstitial ad on every Nth call of maybeDisplayAd and keeps a persistent
 * call count in the activity's private preferences. onCreate must run first: it sets N, creates
 * the ad and starts loading it. Each time the ad is closed, loading of the next one begins.
 * getInstance hands out one shared instance.
 */
package ixlevel.play.ads;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdHelper
{
    private static final String INTERSTITIAL_ADS_COUNT = "interstitial_ads_count";
    private static InterstitialAdHelper instance;
    private int frequency;
    private InterstitialAd interstitialAd;

    private InterstitialAdHelper()
    {
    }

    public static InterstitialAdHelper getInstance()
    {
        synchronized (InterstitialAdHelper.class)
        {
            if (instance == null)
            {
                instance = new InterstitialAdHelper();
            }
            return instance;
        }
    }

    public boolean maybeDisplayAd(Activity activity, boolean enable)
    {
        if (!enable)
        {
            return false;
        }

        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        // The count rises on every enabled call, whether or not an ad is shown. With frequency 3,
        // calls 3, 6 and 9 show the ad if one is loaded; otherwise that turn passes.
        int adsCount = preferences.getInt(INTERSTITIAL_ADS_COUNT, 0) + 1;
        preferences.edit().putInt(INTERSTITIAL_ADS_COUNT, adsCount).apply();
        if (adsCount % frequency == 0 && interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    public void onCreate(Activity activity, String adUnitId, boolean enable, int frequency)
    {
        if (!enable)
        {
            return;
        }

        this.frequency = frequency;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Loading again on close means an ad can be ready for the next turn.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Needs onCreate to have created interstitialAd.
     */
    public void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

}
