/*
 * Turns playback speed choices into player calls and view updates. A chosen rate is mapped to a
 * float speed, shown on the view and sent to the video presenter found through PresentRegistry.
 * The player's stats callback then marks that speed as confirmed or overridden, stores the
 * resulting rate and asks the video presenter to refresh. While markSpeedUp is in effect, applying
 * a rate restarts playback instead of changing the speed, and resetSpeed ends that mode.
 * currentRate is shared by the selection path and the player callback.
 */
package com.cyviren.compass.ui.preview.common.speedup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.media.vast.IPlayer;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.embedded.player.ui.view.VideoMoreDialogKt;
import com.cyviren.compass.log.VipPayLoggerKt;
import com.cyviren.compass.preview.video.VideoPlayerConstants;
import com.cyviren.compass.statistics.EventTraceReporter;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.ui.preview.common.IPresent;
import com.cyviren.compass.ui.preview.common.IVideoViewPresent;
import com.cyviren.compass.ui.preview.common.PresentRegistry;
import com.cyviren.compass.vip.VipInfoManager;

public class SpeedUpPresenter implements IPresent {

    private ISpeedUpView speedUpView;
    private Activity activity;
    private IVideoViewPresent videoPresent;
    /**
     * Last requested speed in hundredths, e.g. 1.25f becomes 125.
     */
    private int speedValue;

    /**
     * Set by markSpeedUp and cleared by resetSpeed; while true, applySpeedRate restarts playback
     * instead of switching the speed.
     */
    private boolean speedUpActive = false;
    /**
     * Null until a rate is applied, resetRate runs or the player reports a speed.
     */
    private VideoPlayerConstants.SpeedUpRate currentRate = null;

    /**
     * Player feedback after setPlaySpeed: status 0 means the speed took effect, and any other
     * status shows it as overridden. speed arrives in hundredths, so 150 is logged as 1.5.
     */
    private IPlayer.IPlaySpeedStatsListener statsListener = new IPlayer.IPlaySpeedStatsListener() {
        @Override
        public void onPlaySpeedStats(IPlayer iPlayer, int status, final int speed, String desc) {
            {
                String message = "onPlaySpeed = " + speed;
                if (status == 0) {
                    applySuccessSpeed(speed);
                    EventTraceReporter.logActionWithScope("switch_speed_up_suc", "", "",
                            "files_full", scope -> {
                                scope
                                        .to("speed", String.valueOf(speed/100.0f));
                                return null;
                            });
                } else {
                    applyFailedSpeed(speed);
                    EventTraceReporter.logActionWithScope("switch_speed_up_failed", "", "",
                            "files_full", scope -> {
                                scope
                                        .to("speed", String.valueOf(speed/100.0f));
                                return null;
                            });
                }
                currentRate = toSpeedRate(speed);
                // videoPresent is read directly because getVideoPresent filled it before
                // setPlaySpeed handed over this listener.
                videoPresent.refreshSpeed();
            }
        }
    };

    public SpeedUpPresenter(ISpeedUpView speedUpView, Activity activity, String fromTag) {
        this.activity = activity;
        this.speedUpView = speedUpView;
    }

    /**
     * Looked up lazily because the video presenter may register after this presenter is built; a
     * null result is looked up again on the next call.
     */
    private IVideoViewPresent getVideoPresent() {
        if (videoPresent == null) {
            videoPresent = PresentRegistry.getVideoPresent(activity);
        }
        return videoPresent;
    }

    private void applySuccessSpeed(int playSpeed) {
        applySpeedToView(toSpeedRate(playSpeed));
        speedUpView.showPlayingSpeed(playSpeed);
    }

    private void switchVideoSpeed(float speed, int limitLevel) {
        String message = "switchVideoSpeed : speed = " + speed + " , limitLevel = " + limitLevel;
        speedValue = (int) (100 * speed);
        // The view is updated before the player is asked, so the requested speed shows until the
        // callback confirms or overrides it.
        applyCurrentSpeed(speedValue);
        if (getVideoPresent() != null) {
            videoPresent.setPlaySpeed(speed, limitLevel, statsListener);
        }

    }


    private boolean isSpeedUpActive() {
        return speedUpActive;
    }

    private void applyFailedSpeed(int playSpeed) {
        applySpeedToView(toSpeedRate(playSpeed));
        speedUpView.showSpeedOverride(playSpeed);
    }

    private void applyCurrentSpeed(int playSpeed) {
        applySpeedToView(toSpeedRate(playSpeed));
        speedUpView.showLimitSpeed(playSpeed);
    }

    /**
     * Only 75, 125, 150 and 200 map to non-normal rates; 100 and any other value fall back to
     * NORMAL.
     */
    private VideoPlayerConstants.SpeedUpRate toSpeedRate(int playSpeed) {
        if (playSpeed == 75) {
            return VideoPlayerConstants.SpeedUpRate.ZERO_POINT_SEVEN_FIVE;
        } else if (playSpeed == 125) {
            return VideoPlayerConstants.SpeedUpRate.ONE_POINT_TWO_FIVE;
        } else if (playSpeed == 150) {
            return VideoPlayerConstants.SpeedUpRate.ONE_POINT_FIVE;
        } else if (playSpeed == 200) {
            return VideoPlayerConstants.SpeedUpRate.DOUBLE;
        } else {
            return VideoPlayerConstants.SpeedUpRate.NORMAL;
        }
    }

    private void applySpeedRate(VideoPlayerConstants.SpeedUpRate speedUpRate, boolean needChange) {
        // A null rate is ignored, which also covers resetSpeed before any rate has been set.
        if (speedUpRate == null) return;
        setCurrentRate(speedUpRate);

        if (isSpeedUpActive()) {
            if (getVideoPresent() != null) {
                videoPresent.restartPlayback();
            }

        } else {
            applyRateWithLimit(speedUpRate, needChange);
        }
    }


    private void setCurrentRate(VideoPlayerConstants.SpeedUpRate currentRate) {
        this.currentRate = currentRate;
    }

    private void applyRateWithLimit(VideoPlayerConstants.SpeedUpRate currentRate, boolean needChcek) {
        // True sends limit level 1 to the player and false sends 0.
        if (needChcek) {
            switchByRate(currentRate, 1);
        } else {
            switchByRate(currentRate, 0);
        }
    }

    /**
     * Maps each rate to its float speed; a rate with no case changes nothing.
     */
    private void switchByRate(VideoPlayerConstants.SpeedUpRate rate, int limitLevel) {
        switch (rate) {
            case ZERO_POINT_SEVEN_FIVE:
                switchVideoSpeed(0.75f, limitLevel);
                break;
            case NORMAL:
                switchVideoSpeed(1.0f, limitLevel);
                break;
            case ONE_POINT_TWO_FIVE:
                switchVideoSpeed(1.25f, limitLevel);
                break;
            case ONE_POINT_FIVE:
                switchVideoSpeed(1.5f, limitLevel);
                break;
            case DOUBLE:
                switchVideoSpeed(2.0f, limitLevel);
                break;
            default:
                break;
        }
    }

    private void showVipSpeedList() {
        speedUpView.showSpeedList();
    }

    private void showNonVipTip() {
        speedUpView.showVipTip();
    }

    public void detachSpeedView(View speedUpView) {
        this.speedUpView.detachView(speedUpView);
    }


    public void onSpeedMenuClick() {
        if (VipInfoManager.isVip()) {
            showVipSpeedList();
        } else {
            showNonVipTip();
        }
    }

    public void resetSpeed() {
        speedUpActive = false;

        //如果不是保持加速状态且当前倍速为普通播放，则不需响应倍速
        if (currentRate == VideoPlayerConstants.SpeedUpRate.NORMAL) {
            applySpeedToView(null);
        } else {
            // Reapplies a non-normal rate with limit level 0; because speedUpActive was just
            // cleared, this switches the speed rather than restarting playback.
            applySpeedRate(currentRate, false);
        }
    }

    public void onSpeedRateSelected(VideoPlayerConstants.SpeedUpRate rate) {
        EventTraceReporter.logActionWithScope("switch_speed_up_click", "", "",
                "files_full", scope -> {
                    scope
                            .to("speed", String.valueOf(VideoMoreDialogKt.speedRateValue(rate)));
                    return null;
                });

        // The rate is applied only when the speed-up reward ad is disabled or its reward has
        // already been granted; the click event and the user-feature report are logged either way.
        if (!AdManager.instance.getVideoSpeedUpRewardAd().getAdConfig().isEnabled() || AdManager.instance.getVideoSpeedUpRewardAd().isRewarded()) {
            applySpeedRate(rate, true);
            VipPayLoggerKt.logPremiumAgent("premium_agent_video_speed");
        }
        UserFeatureReporter userFeatureReporter = new UserFeatureReporter("user_feature_video_speed_up");
        userFeatureReporter.logAll();
    }

    public void resetRate() {
        this.currentRate = VideoPlayerConstants.SpeedUpRate.NORMAL;
    }

    public void applySpeedToView(VideoPlayerConstants.SpeedUpRate rate) {
        speedUpView.setSpeedRate(rate);
    }

    public boolean isPlaying() {
        return getVideoPresent() != null && getVideoPresent().isPlaying();
    }

    public int getRequestCode() {
        return 1002;
    }

    public void markSpeedUp() {
        this.speedUpActive = true;
    }

    public void postVisibility(boolean visible) {
        // Posting to the main looper lets callers on any thread change the panel; the change runs
        // on a later main-thread pass, not before this returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                speedUpView.setPanelVisible(visible);
            }
        });
    }

}
