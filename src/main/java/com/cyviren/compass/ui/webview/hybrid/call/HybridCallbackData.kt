package com.cyviren.compass.ui.webview.hybrid.call

import com.jaldevel.drive.ui.webview.hybrid.call.ICallEntity
import org.json.JSONObject

/**
 * The app's answer to a call that a web page made through the hybrid bridge: the page's callback
 * id, a result code, the data and a message.
 */
class HybridCallbackData(
    val callbackId: String?,
    val code: Int,
    val result: JSONObject?,
    val message: String?
) : ICallEntity {

    override fun getChannel(): String = "callback"

    fun toJson(): JSONObject = JSONObject()
        .put("callbackId", callbackId ?: "")
        .put("code", code)
        .put("message", message ?: "")
        .put("data", result ?: JSONObject())
}
