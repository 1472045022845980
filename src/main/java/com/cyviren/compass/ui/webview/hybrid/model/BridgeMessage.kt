package com.cyviren.compass.ui.webview.hybrid.model

/**
 * The web page's call to the app, under the name that this package's callers import.
 */
typealias BridgeMessage = com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
