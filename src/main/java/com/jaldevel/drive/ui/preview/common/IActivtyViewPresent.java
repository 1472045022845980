/*
 * Presenter that toggles the speed-up content and hides all activity-level views.
 */
package com.jaldevel.drive.ui.preview.common;

/**
 * Activty界面View管理接口
 */
public interface IActivtyViewPresent extends IPresent {

    void showSpeedUpContent(boolean visibility);

    void hideAllActivityView();
}
