/*
 * Receives an ad's events: load and show results, with an AdError on failure, plus clicks, closing
 * and rewards.
 */
package aft.adview;

import com.jallevio.ads.AdError;

public interface AdCallback {
    void onAdLoaded();

    void onAdFailed(AdError error);

    void onAdShown();

    void onAdShowFailed(AdError error);

    void onAdClicked();

    void onAdClosed();

    void onAdRewarded();
}
