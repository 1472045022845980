package com.cyviren.compass.ui.webview.bridge.model;

/**
 * The command part of a bridge url: its authority (host), kept whole.
 */
public class WebViewCommand {
    public String raw;

    public String getHost() {
        return raw;
    }

    public void setHost(String host) {
        raw = host;
    }
}
