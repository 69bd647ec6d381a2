// Stand-in for com.Pinkamena, the call left where this source once loaded or showed an ad
// (AdView/InterstitialAd loadAd and show). DianePie() does nothing, so no ad is ever loaded or shown.
package com;

public final class Pinkamena {

    private Pinkamena() {
    }

    public static void DianePie() {
    }
}
