package com.jaldevel.drive.sniffer.webview

import android.webkit.WebSettings
import android.webkit.WebView

/** The settings a page needs to run in the sniffer's WebView: scripts, storage and inline media. */
object WebViewSetupHelper {

    fun setup(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            loadWithOverviewMode = true
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
