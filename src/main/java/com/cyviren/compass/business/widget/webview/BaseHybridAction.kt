package com.cyviren.compass.business.widget.webview

import android.webkit.WebView
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import com.cyviren.compass.ui.webview.hybrid.call.HybridCallDispatcher
import com.cyviren.compass.ui.webview.hybrid.call.HybridCallbackData
import org.json.JSONObject

@Tag("HybridAction")
abstract class BaseHybridAction {

    protected var callback: BridgeMessage? = null

    /**
     * 调用 JavaScript 中的 Hybrid 模式并通知 JavaScript 结果
     * @param param 包含 WebView 和回调数据的参数
     * @param code 返回码
     * @param message 返回消息
     * @param result 返回的数据
     */
    protected fun sendResult(param: BridgeMessage, code: Int, message: String?, result: JSONObject?) {
        val callbackId = param.mCallBackId
        // The result reaches JavaScript only while the message still holds a WebView; otherwise it
        // is dropped without notice.
        HybridCallbackData(callbackId, code, result, message).let {
            param.mWebView?.let { webView: WebView ->
                HybridCallDispatcher.dispatchResult(webView, it)
            }
        }
    }

    /** The same as [sendResult], under the name the login actions call. */
    protected fun callbackResult(param: BridgeMessage, code: Int, message: String?, result: JSONObject?) =
        sendResult(param, code, message, result)

    /**
     * param may be null, so implementations must handle it.
     */
    abstract fun execute(param: BridgeMessage?)
}
