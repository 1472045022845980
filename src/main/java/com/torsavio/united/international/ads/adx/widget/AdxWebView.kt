/*
 * Provides a WebView set up for ad markup: JavaScript and DOM storage on, zoom controls and file
 * access off, scroll bars hidden, and focus requested at construction. Callers hand markup to
 * loadVastAdmData, which may wrap it with a viewport head for one network, keeps the result in
 * vastAdmData and loads it against an about:blank base URL. release tears the view down, and
 * setTransparent switches to software rendering with a clear background.
 */
package com.torsavio.united.international.ads.adx.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView

internal class AdxWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    var vastAdmData: String? = null
        private set

    init {
        configWebView()
    }

    private fun configWebView() {

        // 关闭滚动条
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        requestFocus()
        settings.apply {
            javaScriptEnabled = true
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)

            // 不允许访问本地file
            allowFileAccess = false

            // can use localStorage and sessionStorage
            domStorageEnabled = true
            databaseEnabled = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
        }
    }

    /**
     * Only the exact network string "algorix" gets the viewport wrapper; any other value,
     * including null, returns the markup unchanged.
     */
    private fun injectViewPoint(htmlData: String, netWork: String?): String {
        var admData = htmlData
        if (netWork == "algorix") {
            admData =
                "<head><meta name=\"viewport\" content=\"user-scalable=0, minimum-scale=1.0, maximum-scale=1.0, viewport-fit=cover, width=device-width, initial-scale=1\"/><head><body>$admData</body";
        }
        return admData
    }

    fun loadVastAdmData(data: String?, netWork: String?) {
        // A null data becomes an empty string first, so vastAdmData is non-null after this call.
        vastAdmData = injectViewPoint(data ?: "", netWork)
        this.loadDataWithBaseURL("about:blank", vastAdmData ?: "", "text/html", "UTF-8", null)
    }

    /**
     * Any Throwable from removeAllViews or destroy is swallowed, so teardown failures never reach
     * the caller.
     */
    fun release() {
        try {
            // 移除视图并销毁资源
            this.removeAllViews()
            this.destroy()
        } catch (e: Throwable) {
            // 忽略销毁时的异常
        }
    }

    fun setTransparent() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        setBackgroundColor(Color.TRANSPARENT)
    }
}
