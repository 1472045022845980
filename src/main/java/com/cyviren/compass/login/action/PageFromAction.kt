/*
 * Handles two web-to-native actions. setPageFrom passes the params' "from" field to
 * setCurrentPageName and replies with the app's package name. sendJSONString parses the "value"
 * field as a JSON object and hands it to jsonCallback, and sends no reply.
 */
package com.cyviren.compass.login.action

import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.util.JsonUtils
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import org.json.JSONException
import org.json.JSONObject

/**
 * 页面来源信息  Web -> native 方法交互
 * @param setCurrentPageName页面来源信息设置
 * @param jsonCallback WebView向宿主发送JSON消息
 */
class PageFromAction(
    private val setCurrentPageName: (String?) -> Unit,
    private val jsonCallback: ((jsonObject: JSONObject) -> Unit)? = null
) :
    BaseHybridAction() {
    private fun handleSetPageFrom(bridgeMessage: BridgeMessage) {
        val paramsJson = JsonUtils.toJsonObject(bridgeMessage.params)
        // A missing "from" gives "". The name passed on is null only when params fail to parse.
        val params = paramsJson?.optString("from")
        setCurrentPageName.invoke(params)
        sendResult(
            bridgeMessage, 0, "", JSONObject().apply {
                // The package name comes from the running BaseShellApplication instance.
                JsonUtils.put(this, "packageName", BaseShellApplication.getInstance().packageName)
            }
        )
    }

    /**
     * 向宿主发送WebView的JSON
     */
    private fun handleSendJson(bridgeMessage: BridgeMessage) {
        val jsonObject = JsonUtils.toJsonObject(bridgeMessage.params)
        val params = jsonObject?.optString("value")
        if (params != null) {
            // Text that is not a JSON object becomes null and is dropped without a reply. It is
            // also dropped when jsonCallback is null.
            val json = try { JSONObject(params) } catch (e: JSONException) { null }
            if (json != null) jsonCallback?.invoke(json)
        }
    }

    override fun execute(bridgeMessage: BridgeMessage?) {
        bridgeMessage ?: return
        when (bridgeMessage.action) {
            ACTION_SET_PAGE_FROM -> handleSetPageFrom(bridgeMessage)
            ACTION_SEND_JSON -> handleSendJson(bridgeMessage)
        }
    }

    private companion object {
        const val ACTION_SET_PAGE_FROM = "setPageFrom"
        const val ACTION_SEND_JSON = "sendJSONString"
    }
}
