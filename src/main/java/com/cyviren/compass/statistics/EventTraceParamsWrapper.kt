package com.cyviren.compass.statistics

import androidx.annotation.Keep
import java.util.HashMap
import org.json.JSONObject

@Keep
class EventTraceParamsWrapper {
    val paramsMap = HashMap<String, String>()

    /**
     * Inside the scope this replaces the pair builder: it stores value.toString(), and a repeated
     * key overwrites.
     */
    infix fun String.to(value: Any) {
        paramsMap[this] = value.toString()
    }

    /** The same, for callers that write to(key, value). */
    @JvmName("putParam")
    fun to(key: String, value: Any) {
        paramsMap[key] = value.toString()
    }

    /** The same again, for callers that write setProperty(key, value). */
    fun setProperty(key: String, value: Any) {
        paramsMap[key] = value.toString()
    }

    /**
     * Adds the analytics properties that the server attaches to a search hit, a JSON object: each
     * key with its value's text. Text that is not a JSON object is kept whole under "search_data".
     */
    fun setExtraSearchData(data: String) {
        if (data.isBlank()) return
        val json = runCatching { JSONObject(data) }.getOrNull()
        if (json == null) {
            paramsMap["search_data"] = data
            return
        }
        json.keys().forEach { key -> paramsMap[key] = json.opt(key)?.toString().orEmpty() }
    }
}
