package com.jaldevel.drive.document.ui.widget;

/**
 * report webv scale start, end, and double tab end event
 */
public interface IWebViewScaleCallback {
    /**
     * report webv scale begin
     */
    void scaleBegin();

    /**
     * report webv scale end
     */
    void scaleEnd();

    /**
     * report webv double tab scale end
     */
    void doubleTabEnd();
}
