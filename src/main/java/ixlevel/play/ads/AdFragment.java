/*
 * Hosts a single banner AdView in a FrameLayout and forwards fragment lifecycle events to it. The
 * ad unit id comes from layout XML attributes, saved state, or the arguments built by adFragment.
 * onCreateView builds a fresh hidden AdView, onActivityCreated loads an ad when enabled, onResume
 * and onPause resume or pause it, and onDestroy destroys it. setEnable must be called before
 * onActivityCreated to stop the request.
 */
package ixlevel.play.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ixlevel.play.R;

public final class AdFragment extends Fragment
{

    /**
     * Bundle key used both in the arguments and in saved instance state.
     */
    private static final String AD_UNIT_ID = "ad_unit_id";

    private String adUnitId;

    private AdView adView;

    /**
     * Only checked on each lifecycle call, so setting it false after the load hides the view on
     * the next resume rather than cancelling the ad.
     */
    private boolean enable = true;

    /**
     * Try to set whether enable ad display, default true
     * @param enable to enable ad display
     */
    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    /**
     * To set ad view {@link AdView#setVisibility(int)}
     * @param visible to visible
     */
    public void setVisible(boolean visible) {
        if(adView != null) adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Instantiate ad fragment
     * @param adUnitId to ad unit id
     * @return ad fragment
     */
    public static AdFragment adFragment(@NonNull String adUnitId)
    {
        AdFragment adFragment = new AdFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(AD_UNIT_ID, adUnitId);
        adFragment.setArguments(bundle);
        return adFragment;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState)
    {
        super.onInflate(context, attrs, savedInstanceState);
        // Keeps an id that is already set instead of overwriting it with the XML attribute.
        if(TextUtils.isEmpty(adUnitId))
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdFragment);
            this.adUnitId = typedArray.getString(R.styleable.AdFragment_ad_unit_id);
            typedArray.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Lookup order is XML attribute, then saved state, then arguments; each later source is
        // tried only while the id is still empty.
        if(TextUtils.isEmpty(adUnitId) && savedInstanceState != null)
            adUnitId = savedInstanceState.getString(AD_UNIT_ID);
        if(TextUtils.isEmpty(adUnitId))
        {
            Bundle bundle = getArguments();
            if(bundle != null) adUnitId = bundle.getString(AD_UNIT_ID);
        }
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setId(R.id.ad_view_layout);
        // The view can be recreated while the fragment lives, so the previous AdView is destroyed
        // before being replaced.
        if(adView != null) adView.destroy();
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        // Starts hidden and is shown only by setVisible(true).
        adView.setVisibility(View.GONE);
        frameLayout.addView(adView);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if(enable) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // adView is non-null here because onCreateView runs before onActivityCreated.
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!enable) setVisible(false);
        if(enable && adView != null) adView.resume();
    }

    @Override
    public void onPause()
    {
        if(enable && adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Lets a recreated fragment recover an id that came from XML and is not in its arguments.
        outState.putString(AD_UNIT_ID, adUnitId);
    }

    @Override
    public void onDestroy()
    {
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

}
