package com.cyviren.compass.ui.webview.bridge.model;

import android.webkit.WebView;

/**
 * A call from a web page to the app: {@code scheme://command/module/function?params=...}.
 * The module is the first path segment, the function (action) the second, and the data is the
 * "params" query value. The result goes back to the page's WebView under the callback id.
 */
public class BridgeMessage {
    public WebViewCommand command;
    public String firstPathSegment;
    public String secondPathSegment;
    public String params;
    public WebView webView;
    public String id;

    public String getModule() {
        return firstPathSegment;
    }

    public void setModule(String module) {
        firstPathSegment = module;
    }

    public String getAction() {
        return secondPathSegment;
    }

    public void setAction(String action) {
        secondPathSegment = action;
    }

    public String getFunctionName() {
        return secondPathSegment;
    }

    public void setFunctionName(String functionName) {
        secondPathSegment = functionName;
    }

    public String getData() {
        return params;
    }

    public void setData(String data) {
        params = data;
    }

    public String getMCallBackId() {
        return id;
    }

    public WebView getMWebView() {
        return webView;
    }
}
