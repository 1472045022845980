package com.torsavio.united.core.util

import org.json.JSONException
import org.json.JSONObject

/** Puts [value] under [key]; a JSONException (e.g. a NaN number) leaves the object as it was. */
fun JSONObject.safePut(key: String, value: Any?): JSONObject {
    try {
        put(key, value)
    } catch (e: JSONException) {
        // The value is dropped.
    }
    return this
}

fun JSONObject.putValue(key: String, value: Any?): JSONObject = safePut(key, value)

/** The JSON object this text holds, or null when it is empty or no JSON object. */
fun String?.toJsonObject(): JSONObject? {
    if (isNullOrBlank()) return null
    return try {
        JSONObject(this)
    } catch (e: JSONException) {
        null
    }
}

/** The JSON helpers above for Java callers, null-safe on the object. */
object JsonUtils {
    @JvmStatic
    fun toJsonObject(text: String?): JSONObject? = text.toJsonObject()

    @JvmStatic
    fun parseObject(text: String?): JSONObject? = text.toJsonObject()

    @JvmStatic
    fun put(json: JSONObject?, key: String, value: Any?) {
        json?.safePut(key, value)
    }

    @JvmStatic
    fun putString(json: JSONObject?, key: String, value: String?) = put(json, key, value)

    @JvmStatic
    fun putValue(json: JSONObject?, key: String, value: Any?) = put(json, key, value)
}
