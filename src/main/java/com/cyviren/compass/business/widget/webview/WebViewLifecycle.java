/*
 * Callbacks for a web screen's lifecycle; subclasses must implement onAttach, the other hooks do
 * nothing unless overridden.
 */
package com.cyviren.compass.business.widget.webview;

import android.app.Activity;

public abstract class WebViewLifecycle {
    public abstract void onAttach(Activity activity);

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onVisibilityChanged(BaseWebViewFragment fragment, boolean visible) {

    }
}
