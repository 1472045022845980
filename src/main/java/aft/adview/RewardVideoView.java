/*
 * Shows a full-screen rewarded video ad. createView inflates the VAST video layout, then places a
 * FullScreenVideoView built for the current adStyle and given the ad data so it fills
 * ad_container. Window-focus checking starts off. The video view reports reward, click, finish and
 * surface-ready events through the listener set here. This view draws no countdown or reward text
 * of its own, and computeSize returns null.
 */
package aft.adview;

import aft.data.AdData;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.jallevio.video.view.FullScreenVideoView;
import com.jallevio.video.view.VideoViewListener;
import com.valnetec.drive.R;
import com.fort.andJni.JniLib1691025539;

public class RewardVideoView extends AdViewBase {
    private FullScreenVideoView videoView;

    @Override
    protected Point computeSize(int style) {
        return null ;
    }

    @Override
    public View createView(final Context context) {
        AdData adData = this.getAdData();
        // With no ad data or no assets, null is returned and no video view is created.
        if (adData != null && adData.getAssets() != null) {
            View inflate = View.inflate(context, this.getLayoutId(), null);

            this.videoView = new FullScreenVideoView(context, this.adStyle);
            this.videoView.setBid(adData);
            this.videoView.setCheckWindowFocus(false);
            this.videoView.setRewardVideoListener(new VideoViewListener() {
                @Override
                public void onAdRewarded() {
                    JniLib1691025539.cV(this, 469);
                }

                @Override
                public void onPerformClick(String clickArea, boolean cardClicked, boolean ctaClicked) {
                    JniLib1691025539.cV(this, clickArea, cardClicked, ctaClicked, 471);
                }

                @Override
                public void onFinish() {
                    JniLib1691025539.cV(this, 470);
                }

                @Override
                public void onSurfaceTextureAvailable() {
                    JniLib1691025539.cV(this, 472);
                }
            });
            this.adjustTopMargin(inflate);
            FrameLayout frameLayout = inflate.findViewById(R.id.ad_container);
            // The container is emptied first, so the video view is its only child.
            frameLayout.removeAllViews();
            // -1 is MATCH_PARENT, so -1 by -1 makes the video fill the container in both
            // directions.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            frameLayout.addView(this.videoView, params);
            return inflate;
        }
        return null ;
    }

    public int getLayoutId() {
        return R.layout.aft_full_screen_vast_video;
    }

    /**
     * Both text hooks do nothing here, so countdown and reward updates leave this view unchanged.
     */
    @Override
    public void showCountdown(String text) {
    }

    @Override
    public void showRewardText(String text) {
    }

    @Override
    public void onShow() {
        JniLib1691025539.cV(this, 473);
    }

    @Override
    public boolean isReady() {
        return JniLib1691025539.cZ(this, 474);
    }

    @Override
    public void release() {
        JniLib1691025539.cV(this, 475);
    }
}
