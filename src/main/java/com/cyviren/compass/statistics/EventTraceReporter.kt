package com.cyviren.compass.statistics

import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.google.gson.JsonObject

/**
 *  特定action的日志上报
 *
 *  如果params都为默认值时，上行数据中params为空字符串""
 */
@JvmOverloads
fun logActionWithScope(
    key: String,
    page: String = "",
    module: String = "",
    source: String = "",
    paramsScope: EventTraceParamsWrapper.() -> Unit
) {
    val paramsWrapper = EventTraceParamsWrapper()
    paramsWrapper.paramsScope()
    sendEvent("jaldevel_event_name_action", key, page, module, source, paramsWrapper.paramsMap)
}

/**
 *  特定event的日志上报
 *
 *  如果params都为默认值时，上行数据中params为空字符串""
 */
@JvmOverloads
fun sendEvent(
    eventType: String,
    key: String,
    page: String,
    module: String,
    source: String,
    map: Map<String, String>
) {
    // An empty map sends "" rather than "{}"; otherwise each entry becomes a string property of
    // one JSON object.
    val params = if (map.isEmpty()) {
        ""
    } else {
        val jsonObject = JsonObject()
        map.forEach {
            jsonObject.addProperty(it.key, it.value)
        }
        jsonObject.toString()
    }
    // Reporting failures are swallowed in release builds but rethrown in debug builds so they
    // surface.
    runCatching {
        reportEventTrace(eventType, key, page, module, source, params)
    }.onFailure {
        if (DebugConfig.isDebug()) {
            throw it
        }
    }
}

/**
 *  特定aps_view的日志上报
 *
 *  如果params都为默认值时，上行数据中params为空字符串""
 */
@JvmOverloads
fun logViewWithJson(
    key: String,
    page: String = "",
    module: String = "",
    source: String = "",
    paramsJson: String = ""
) {
    // Same debug-only rethrow as sendEvent; paramsJson is sent as given, without parsing.
    runCatching {
        reportEventTrace("jaldevel_event_name_view", key, page, module, source, paramsJson)
    }.onFailure {
        if (DebugConfig.isDebug()) {
            throw it
        }
    }
}

/**
 *  特定aps_view的日志上报
 *
 *  如果params都为默认值时，上行数据中params为空字符串""
 */
@Suppress("MemberVisibilityCanBePrivate")
@JvmOverloads
fun logViewWithScope(
    key: String,
    page: String = "",
    module: String = "",
    source: String = "",
    paramsScope: EventTraceParamsWrapper.() -> Unit
) {
    val paramsWrapper = EventTraceParamsWrapper()
    paramsWrapper.paramsScope()
    sendEvent("jaldevel_event_name_view", key, page, module, source, paramsWrapper.paramsMap)
}

/**
 * 只带key和page的aps_view日志上报
 */
@JvmOverloads
fun logView(key: String, page: String) {
    // Module, source and params all go out as "".
    logViewWithJson(key, page)
}
