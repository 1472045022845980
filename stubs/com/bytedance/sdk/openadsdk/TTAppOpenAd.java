/*
 * Stand-in for the Pangle ads SDK, which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's onError.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Never handed out by this stand-in. */
public interface TTAppOpenAd {
    void setOpenAdInteractionListener(AppOpenAdInteractionListener listener);

    void showAppOpenAd(Activity activity);

    interface AppOpenAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdCountdownToZero();
    }
}
