/*
 * Signals the start and end of scaling, and the end of a double tap.
 */
package com.cyviren.compass.document.ui.widget;

/**
 * webview 缩放事件回调
 */

public interface IWebViewScaleCallback {

    void scaleBegin();

    void scaleEnd();

    void doubleTabEnd();
}
