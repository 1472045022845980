/*
 * Presenter contract for the activity-level view; PresentRegistry casts the activity slot to this
 * type.
 */
package com.cyviren.compass.ui.preview.common;

public interface IActivtyViewPresent extends IPresent {

    void hideAllActivityView();

    void showSpeedUpContent(boolean show);

}
