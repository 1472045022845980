/*
 * Receives a guide's outcome: name, priority, whether shown, whether to continue.
 */
package com.cyviren.compass.ui.userguide;

public interface IGuideResultListener {
    void onGuideResult(String guide, int priority, boolean isShow, boolean isContinueToShow);
}
