/*
 * Stand-in for the app's own ad SDK's banner loader base (com.jallevio.internal.banner.BaseBannerLoader),
 * which is not in the tree: keeps the bound ad and listener and passes taps on to the listener.
 */
package com.jallevio.internal.banner;

import android.content.Context;

import com.jallevio.ads.AdSize;

import aft.data.AdData;

public abstract class BaseBannerLoader {
    protected AdData adData;
    protected BannerLoadListener listener;

    public abstract void loadBanner(Context context, AdSize adSize, BannerContainer container, AdData adData,
                                    BannerLoadListener statusListener);

    protected abstract boolean isSupportedSize(AdSize adSize, AdData adData);

    protected void bindAd(AdData adData, BannerLoadListener listener) {
        this.adData = adData;
        this.listener = listener;
    }

    public void onAdClicked(Context context) {
        if (listener != null) {
            listener.onClicked();
        }
    }

    public void destroy() {
        adData = null;
        listener = null;
    }
}
