package com.cyviren.compass.ui.webview.hybrid.call

import com.jaldevel.drive.ui.webview.hybrid.call.ICallEntity
import org.json.JSONObject

/**
 * An event that the app sends to a web page, e.g. code 1001 when the page called a command that
 * the app has no action for: the page's callback id, the command, its params and extra data.
 */
class HybridCallEvent(
    val code: Int,
    val callbackId: String,
    val cmd: String,
    val params: String,
    val data: JSONObject?
) : ICallEntity {

    override fun getChannel(): String = "event"

    fun toJson(): JSONObject = JSONObject()
        .put("code", code)
        .put("callbackId", callbackId)
        .put("cmd", cmd)
        .put("params", params)
        .put("data", data ?: JSONObject())
}
