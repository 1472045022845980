/*
 * Stand-in for the app's own ad SDK's full-screen reward video (com.jallevio.video.view.FullScreenVideoView),
 * which is not in the tree: a MediaVideoView that reports the reward, the end and taps to its
 * reward listener.
 */
package com.jallevio.video.view;

import android.content.Context;

import com.jallevio.ads.AdStyle;

public class FullScreenVideoView extends MediaVideoView {
    private final AdStyle adStyle;

    public FullScreenVideoView(Context context, AdStyle adStyle) {
        super(context);
        this.adStyle = adStyle;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onPerformClick("video", true, false);
            }
        });
    }

    public void setRewardVideoListener(VideoViewListener listener) {
        setMediaViewListener(listener);
    }

    @Override
    protected void onPlayComplete() {
        if (listener == null) {
            return;
        }
        if (adStyle == AdStyle.REWARDED_AD) {
            listener.onAdRewarded();
        }
        listener.onComplete();
        listener.onFinish();
    }
}
