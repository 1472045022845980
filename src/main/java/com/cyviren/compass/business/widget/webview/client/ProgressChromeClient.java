/*
 * Shows the hosting fragment's progress bar and feeds it the WebView's load progress, while
 * JavaScript alert, confirm and prompt dialogs are left to the WebView's defaults.
 */
package com.cyviren.compass.business.widget.webview.client;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyviren.compass.business.widget.webview.BaseWebViewFragment;
import com.cyviren.compass.business.widget.webview.JaldevelWebView;

public class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // The cast assumes this client is only set on a JaldevelWebView; any other view throws
        // ClassCastException.
        BaseWebViewFragment webViewFragment = ((JaldevelWebView) view).getWebViewFragment();
        // A view not attached to a fragment gets no progress update.
        if (webViewFragment == null) {
            return;
        }

        // The bar is made visible again on every progress change if something hid it; nothing in
        // this class hides it.
        if (webViewFragment.getProgressBar().getVisibility() != View.VISIBLE) {
            webViewFragment.getProgressBar().setVisibility(View.VISIBLE);
        }

        webViewFragment.getProgressBar().setProgress(newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning false leaves the dialog to the WebView's default handling
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // As with alerts, false keeps the default confirm handling.
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // False here too, so prompts use the default handling.
        return false;
    }
}
