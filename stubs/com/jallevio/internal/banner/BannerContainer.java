/*
 * Stand-in for the app's own ad SDK's banner holder (com.jallevio.internal.banner.BannerContainer),
 * which is not in the tree: the frame that a banner loader fills.
 */
package com.jallevio.internal.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerContainer extends FrameLayout {
    public BannerContainer(Context context) {
        super(context);
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
