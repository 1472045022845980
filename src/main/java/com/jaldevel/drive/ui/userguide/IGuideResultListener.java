/*
 * Callback reporting a guide's scene, type, and whether it was clicked or canceled.
 */
package com.jaldevel.drive.ui.userguide;

/**
 * 引导结果监听器接口
 */
public interface IGuideResultListener {
    void onGuideResult(String scene, int type, boolean clicked, boolean canceled);
}
