package com.cyviren.compass.ui.webview.hybrid.call

import android.webkit.WebView
import com.jaldevel.drive.ui.webview.hybrid.call.ICallEntity
import org.json.JSONObject

/**
 * Hands results and events of the hybrid bridge to the web page: the page's handler
 * `window.jaldevelHybrid.<channel>(json)` is called on the WebView's thread, if the page has one.
 */
object HybridCallDispatcher {

    @JvmStatic
    fun dispatchResult(webView: WebView, data: HybridCallbackData) {
        dispatch(webView, data, data.toJson())
    }

    @JvmStatic
    fun dispatchEvent(webView: WebView?, event: HybridCallEvent) {
        webView ?: return
        dispatch(webView, event, event.toJson())
    }

    private fun script(entity: ICallEntity, payload: JSONObject): String {
        val channel = entity.getChannel()
        return "window.jaldevelHybrid && window.jaldevelHybrid.$channel && " +
            "window.jaldevelHybrid.$channel(${JSONObject.quote(payload.toString())})"
    }

    private fun dispatch(webView: WebView, entity: ICallEntity, payload: JSONObject) {
        val script = script(entity, payload)
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
