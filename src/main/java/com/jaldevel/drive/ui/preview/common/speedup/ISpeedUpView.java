/*
 * Speed-up control view: it binds its view and button, shows or hides itself, and takes rate,
 * enabled, checked, tip, progress and duration updates, plus a reset.
 */
package com.jaldevel.drive.ui.preview.common.speedup;

import android.view.View;

import com.jaldevel.drive.preview.video.VideoPlayerConstants;

public interface ISpeedUpView {

    void bindSpeedUpView(View view);

    void showSpeedUpView();

    void hideSpeedUpView();

    void resetSpeedUp();

    void setSpeedRate(VideoPlayerConstants.SpeedUpRate speedRate);

    void setSpeedUpEnabled(boolean enable);

    void setSpeedUpChecked(boolean enable);

    void initSpeedBtn(View speedBtn);

    boolean isVisible();

    void showSpeedUpTip(int tipId);

    void updateSpeedUpProgress(int progress);

    void setSpeedUpDuration(int duration);
}
