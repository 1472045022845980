/*
 * Forwards a key code and KeyEvent to a handler returning a boolean.
 */
package com.cyviren.compass.document.ui.widget;

import android.view.KeyEvent;

/**
 * webview 返回键事件回调
 */

public interface IWebViewBackCallback {

    boolean onKeyBack(int keyCode, KeyEvent event);
}
