/*
 * Splits a bridge URL into a BridgeMessage: the authority is parsed as a command, the first two
 * path segments and the "params" query value are copied, and the WebView is attached. Empty or
 * null input gives null.
 */
package com.cyviren.compass.business.widget.webview.parser;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage;

import java.util.List;

public class WebViewRequestParser implements IParamParse<BridgeMessage> {
    public BridgeMessage parse(String url, WebView webView) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        BridgeMessage message = new BridgeMessage();
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        message.command = new WebViewCommandParser().parse(authority, webView);
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() > 0) {
            message.firstPathSegment = pathSegments.get(0);
        }
        if (pathSegments.size() > 1) {
            message.secondPathSegment = pathSegments.get(1);
        }
        String query = uri.getQuery();
        message.params = uri.getQueryParameter("params");
        message.webView = webView;
        return message;
    }
}
