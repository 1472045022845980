/*
 * Bridge object exposed to page JavaScript. Script calls arrive on a WebView background thread,
 * not the UI thread. Each method forwards its arguments to the matching constructor callback by
 * posting to uiHandler, so callbacks run on the handler's thread in posting order. snifferEnable
 * is the exception, because it answers synchronously on the calling thread.
 */
package com.jaldevel.drive.sniffer

import android.os.Handler
import android.webkit.JavascriptInterface
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

/**
 * 提供 js 与 native 之间沟通的接口
 */
@Tag("Sniffer")
class SnifferJsInterface(
    private val onSnifferButtonClickListener: (String) -> Unit,
    private val onReceiveResultListener: (String) -> Unit,
    private val onWarnListener: (String) -> Unit,
    private val onHtmlButtonClicked: (String?) -> Unit,
    private val onJsInjected: (String, String, String) -> Unit,
    private val checkWebsiteEnable: () -> Boolean,
    private val uiHandler: Handler
) {

    @JavascriptInterface
    fun onSnifferButtonClicked(json: String) {
        d(json, "onSnifferButtonClicked")
        // Logging happens before the post, on the bridge thread, and the listener runs later, so
        // the script call returns first.
        uiHandler.post {
            onSnifferButtonClickListener.invoke(json)
        }
    }

    @JavascriptInterface
    fun onReceiveResult(json: String) {
        d(json, "onReceiveResult")
        uiHandler.post {
            onReceiveResultListener.invoke(json)
        }
    }

    @JavascriptInterface
    fun warn(json: String) {
        d(json, "warn")
        uiHandler.post {
            onWarnListener.invoke(json)
        }
    }

    @JavascriptInterface
    fun onDetect(html: String?) {
        // Unlike the other methods, this one logs inside the posted block, and a null html is
        // passed through unchanged.
        uiHandler.post {
            d("onDetect $html", "DetectJsInterface")
            onHtmlButtonClicked.invoke(html)
        }
    }

    @JavascriptInterface
    fun snifferEnable(): Boolean {
        // Runs directly on the script's thread rather than through uiHandler, so
        // checkWebsiteEnable must be callable off the UI thread.
        return checkWebsiteEnable()
    }

    @JavascriptInterface
    fun onStatistics(statType: String?, category: String?, action: String?) {
        d("onStatistics $statType $category $action", "DetectJsInterface")
        uiHandler.post {
            // Null arguments become the text "null", so the callback never receives null but
            // cannot tell them apart from a literal "null" string.
            onJsInjected(statType ?: "null", category ?: "null", action ?: "null")
        }
    }
}
