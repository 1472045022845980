/*
 * Turns a raw command string, such as a URL authority, into a WebViewCommand that keeps the raw
 * text; empty or null input gives null.
 */
package com.cyviren.compass.business.widget.webview.parser;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cyviren.compass.ui.webview.bridge.model.WebViewCommand;

public class WebViewCommandParser implements IParamParse<WebViewCommand> {
    public WebViewCommand parse(String raw, WebView webView) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // Only the raw field is set on the returned command.
        WebViewCommand command = new WebViewCommand();
        command.raw = raw;
        String[] parts = raw.split("_");
        String third = "";
        String first = parts.length > 0 ? parts[0] : third;
        String second = parts.length > 1 ? parts[1] : third;
        if (parts.length > 2) {
            third = parts[2];
        }
        return command;
    }
}
