package com.jaldevel.drive.document.ui.widget;

import android.view.KeyEvent;

/**
 * Callback for handling key back events of a web view.
 */

public interface IWebViewBackCallback {

    /**
     * call this method to handle key back event
     */
    boolean handleBackKey(int keyCode, KeyEvent event);
}
