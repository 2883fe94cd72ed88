/*
 * Starts loading the given interstitial with a plain ad request built with no options.
 */
package com.ixnorex.lovehoroscope;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {
    /** Requests the next interstitial. */
    public static void loadInterstitialAd(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
