/*
 * Stand-in for the app's own ad SDK's banner callbacks (com.jallevio.internal.banner.BannerLoadListener),
 * which is not in the tree.
 */
package com.jallevio.internal.banner;

import android.view.View;

import com.jallevio.ads.AdError;

public interface BannerLoadListener {
    void onLoaded(View view);

    void onError(AdError error);

    void onClicked();
}
