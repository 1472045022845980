/*
 * View contract driven by SpeedUpPresenter: it shows the speed list or a VIP tip from the menu,
 * then the requested, confirmed or overridden speed with its rate as the player reports back.
 */
package com.cyviren.compass.ui.preview.common.speedup;

import android.view.View;

import com.cyviren.compass.preview.video.VideoPlayerConstants;

public interface ISpeedUpView {

    void showVipTip();

    void showPlayingSpeed(int playSpeed);

    void showLimitSpeed(int playSpeed);

    void setEnabledState(boolean enable);

    void reset();

    void showSpeedList();

    void showSpeedOverride(int playSpeed);

    void setPanelVisible(boolean visible);

    void addSpeedView(View speedView);

    boolean isVisible();

    void setSpeedRate(VideoPlayerConstants.SpeedUpRate speedRate);

    void detachView(View speedUpView);
}
