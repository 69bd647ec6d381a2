// Stand-in for Google Mobile Ads' AdListener: ad events a caller may override. Since no ad is
// ever loaded or shown here, none of them is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
