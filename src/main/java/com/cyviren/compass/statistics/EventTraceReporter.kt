/*
 * Turns analytics calls into reportEventTrace calls carrying an event type, key, page, module,
 * source and a params string. Scope-taking functions fill a fresh EventTraceParamsWrapper through
 * the caller's lambda, then sendEvent turns its map into a JSON object string, or "" when the map
 * is empty. Failures from reportEventTrace are dropped unless DebugConfig.isDebug() is true, in
 * which case they reach the caller. EventTraceReporter and the trailing top-level functions are
 * aliases: they map a null source to "", may add referrer, value or extra params first, and pick
 * the action or view event type.
 */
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
    // A new wrapper per call, so params never carry over between events; the lambda writes into
    // its paramsMap.
    val paramsWrapper = EventTraceParamsWrapper()
    paramsWrapper.paramsScope()
    // Event type for actions; the view functions below use "jaldevel_event_name_view" instead.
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
    // Example: an empty map sends "" rather than "{}", while a map holding "a" to "1" sends
    // {"a":"1"}.
    val params = if (map.isEmpty()) {
        ""
    } else {
        val jsonObject = JsonObject()
        map.forEach {
            jsonObject.addProperty(it.key, it.value)
        }
        jsonObject.toString()
    }
    // In release builds a logging error is swallowed so it does not reach the caller; in debug
    // builds it is rethrown so it shows at once.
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
    // paramsJson is passed on as given, unchecked; its default "" matches what sendEvent sends
    // when there are no params.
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
    // Same flow as logActionWithScope, but sent as a view event.
    sendEvent("jaldevel_event_name_view", key, page, module, source, paramsWrapper.paramsMap)
}

/**
 * 只带key和page的aps_view日志上报
 */
@JvmOverloads
fun logView(key: String, page: String) {
    // Only key and page are set; module, source and params all stay "".
    logViewWithJson(key, page)
}

/**
 * The event-trace calls under the names that callers use, with the referrer (when given) stored
 * as one more param; each goes through the functions above.
 */
object EventTraceReporter {
    /**
     * Returns a lambda that writes referrer, value and extra, each only when non-null, before
     * running block, so a block writing the same key wins; e.g. referrer "home" with a block doing
     * "referrer" to "x" sends "x".
     */
    private fun scopeWith(
        referrer: String?,
        value: String? = null,
        extra: String? = null,
        block: EventTraceParamsWrapper.() -> Unit
    ): EventTraceParamsWrapper.() -> Unit = {
        referrer?.let { "referrer" to it }
        value?.let { "value" to it }
        extra?.let { "extra" to it }
        block()
    }

    /**
     * Fully qualified so the call reaches the top-level function rather than this member of the
     * same name; a null source becomes "", and the default empty scope sends params "".
     */
    @JvmStatic
    @JvmOverloads
    fun logActionWithScope(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        paramsScope: EventTraceParamsWrapper.() -> Unit = {}
    ) = com.cyviren.compass.statistics.logActionWithScope(key, page, module, source.orEmpty(), paramsScope)

    @JvmStatic
    @JvmOverloads
    fun logViewWithScope(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = com.cyviren.compass.statistics.logViewWithScope(key, page, module, source.orEmpty(), block)

    /**
     * Action event; logPageShow and logImpression below pass the same arguments but as view
     * events.
     */
    @JvmStatic
    @JvmOverloads
    fun logAction(
        eventName: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        extras: EventTraceParamsWrapper.() -> Unit = {}
    ) = logActionWithScope(eventName, page, module, source, extras)

    @JvmStatic
    @JvmOverloads
    fun logPageShow(
        eventName: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        extras: EventTraceParamsWrapper.() -> Unit = {}
    ) = logViewWithScope(eventName, page, module, source, extras)

    @JvmStatic
    @JvmOverloads
    fun logImpression(
        eventName: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        extras: EventTraceParamsWrapper.() -> Unit = {}
    ) = logViewWithScope(eventName, page, module, source, extras)

    /**
     * No params are given, so the report carries params "".
     */
    @JvmStatic
    @JvmOverloads
    fun logView(key: String, page: String = "", module: String = "", source: String = "") =
        logViewWithJson(key, page, module, source)

    @JvmStatic
    @JvmOverloads
    fun logViewWithJson(key: String, page: String = "", module: String = "", source: String = "", paramsJson: String = "") =
        com.cyviren.compass.statistics.logViewWithJson(key, page, module, source, paramsJson)

    /**
     * Action event whose params gain "referrer" only when referrer is non-null.
     */
    @JvmStatic
    @JvmOverloads
    fun clickEventTrace(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        referrer: String? = null,
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = logActionWithScope(key, page, module, source, scopeWith(referrer, block = block))

    /**
     * Action event with only the block's params; traceAction and eventTrace just forward here.
     */
    @JvmStatic
    @JvmOverloads
    fun trace(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = logActionWithScope(key, page, module, source, block)

    @JvmStatic
    @JvmOverloads
    fun traceAction(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = trace(key, page, module, source, block)

    @JvmStatic
    @JvmOverloads
    fun eventTrace(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        block: EventTraceParamsWrapper.() -> Unit = {}
    ) = trace(key, page, module, source, block)

    /**
     * View-event counterpart of clickEventTrace; showEventTrace below is the same without a
     * referrer.
     */
    @JvmStatic
    @JvmOverloads
    fun viewEventTrace(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        referrer: String? = null,
        events: EventTraceParamsWrapper.() -> Unit = {}
    ) = logViewWithScope(key, page, module, source, scopeWith(referrer, block = events))

    @JvmStatic
    @JvmOverloads
    fun showEventTrace(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        events: EventTraceParamsWrapper.() -> Unit = {}
    ) = logViewWithScope(key, page, module, source, events)

    /**
     * No referrer and an empty block; e.g. value "3" with extra null sends params {"value":"3"},
     * and both null send "".
     */
    @JvmStatic
    @JvmOverloads
    fun reportEvent(
        key: String,
        page: String = "",
        module: String = "",
        source: String? = "",
        value: String? = null,
        extra: String? = null
    ) = logActionWithScope(key, page, module, source, scopeWith(null, value, extra) {})
}

/** Top-level forms of the same calls, for callers that import them one by one. */
@JvmOverloads
fun clickEventTrace(
    key: String,
    page: String = "",
    module: String = "",
    source: String? = "",
    referrer: String? = null,
    block: EventTraceParamsWrapper.() -> Unit = {}
) = EventTraceReporter.clickEventTrace(key, page, module, source, referrer, block)

/**
 * Forwards all arguments, so referrer handling is the object's.
 */
@JvmOverloads
fun viewEventTrace(
    key: String,
    page: String = "",
    module: String = "",
    source: String? = "",
    referrer: String? = null,
    events: EventTraceParamsWrapper.() -> Unit = {}
) = EventTraceReporter.viewEventTrace(key, page, module, source, referrer, events)

/**
 * Forwards unchanged: a view event without a referrer.
 */
@JvmOverloads
fun showEventTrace(
    key: String,
    page: String = "",
    module: String = "",
    source: String? = "",
    events: EventTraceParamsWrapper.() -> Unit = {}
) = EventTraceReporter.showEventTrace(key, page, module, source, events)

/**
 * Sends an action event through EventTraceReporter.trace, not a view event.
 */
@JvmOverloads
fun eventTrace(
    key: String,
    page: String = "",
    module: String = "",
    source: String? = "",
    block: EventTraceParamsWrapper.() -> Unit = {}
) = EventTraceReporter.trace(key, page, module, source, block)
