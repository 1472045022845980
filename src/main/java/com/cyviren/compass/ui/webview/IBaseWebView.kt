package com.cyviren.compass.ui.webview

/** The web page screens (BaseWebViewFragment) that host the app's hybrid WebView. */
interface IBaseWebView
