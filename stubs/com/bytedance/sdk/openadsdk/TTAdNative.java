/*
 * Stand-in for the Pangle ads SDK, which no package registry serves.
 * It loads no ad: every load reports "no fill" through the caller's onError.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadAppOpenAd(AdSlot slot, AppOpenAdListener listener, int timeoutMillis);

    interface AppOpenAdListener {
        void onError(int code, String message);

        void onAppOpenAdLoaded(TTAppOpenAd ad);
    }
}
