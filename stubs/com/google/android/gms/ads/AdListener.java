/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's failure callback.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(LoadAdError error) {}

    public void onAdImpression() {}

    public void onAdLoaded() {}

    public void onAdOpened() {}
}
