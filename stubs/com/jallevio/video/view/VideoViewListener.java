/*
 * Stand-in for the app's own ad SDK's video callbacks (com.jallevio.video.view.VideoViewListener),
 * which is not in the tree: every callback does nothing unless overridden.
 */
package com.jallevio.video.view;

public abstract class VideoViewListener {
    public void onSurfaceTextureAvailable() {
    }

    public void onComplete() {
    }

    public void onFinish() {
    }

    public void onAdRewarded() {
    }

    public void onPerformClick(String clickArea, boolean cardClicked, boolean ctaClicked) {
    }
}
