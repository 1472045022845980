/*
 * Routes two page events from the web bridge to host callbacks, and neither action sends a reply.
 * pageLoadComplete is posted to the main thread, where pageLoadCallback receives the whole
 * message. setWebviewTitleBar parses the params' "key" field as JSON for titleBarCallback.
 */
package com.cyviren.compass.login.action

import com.torsavio.united.core.util.JsonUtils
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import org.json.JSONObject

/**
 * WebView事件处理类
 * @param pageLoadCallback 页面加载回调
 * @param titleBarCallback 标题栏设置回调
 */
class WebViewEventAction(
    private val pageLoadCallback: (message: BridgeMessage) -> Unit,
    private val titleBarCallback: ((jsonObject: JSONObject) -> Unit)? = null
) : BaseHybridAction() {

    /**
     * 处理页面加载完成事件
     * @param bridgeMessage 参数
     */
    private fun handlePageLoadComplete(bridgeMessage: BridgeMessage) {
        // Posting makes the callback run on the main thread, after execute has returned.
        MainThreadHelper.getMainHandler().post {
            invokePageLoadCallback(bridgeMessage)
        }
    }

    /**
     * 执行页面加载完成回调
     * @param bridgeMessage 消息数据
     */
    private fun invokePageLoadCallback(bridgeMessage: BridgeMessage) {
        pageLoadCallback(bridgeMessage)
    }

    private fun handleTitleBarSetting(bridgeMessage: BridgeMessage) {
        // Empty or null params skip the title bar callback.
        if (bridgeMessage.params.isNullOrEmpty()) return
        // The "key" field must hold JSON object text. Params that do not parse give null and skip
        // the callback.
        val params = JsonUtils.toJsonObject(bridgeMessage.params)?.optString("key")
        if (params != null) {
            titleBarCallback?.invoke(JSONObject(params))
        }
    }

    override fun execute(bridgeMessage: BridgeMessage?) {
        // A null message is ignored, and unknown actions do nothing.
        bridgeMessage ?: return
        when (bridgeMessage.action) {
            "pageLoadComplete" -> {
                handlePageLoadComplete(bridgeMessage)
            }

            "setWebviewTitleBar" -> {
                handleTitleBarSetting(bridgeMessage)
            }
        }
    }
}
