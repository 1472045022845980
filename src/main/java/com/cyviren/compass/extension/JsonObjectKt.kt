/*
 * Adds keyed values to a Gson object. configure runs a JsonBuilder lambda on an existing object
 * and returns it; buildJsonObject does the same on a new object.
 */
package com.cyviren.compass.extension

import com.google.gson.JsonObject

fun JsonObject.putValue(key: String, value: Any?) {
    // Only strings, numbers, booleans and chars are stored; null or any other type, such as a
    // list, leaves the key unset.
    when (value) {
        null -> return
        is String -> {
            addProperty(key, value)
        }

        is Number -> {
            addProperty(key, value)
        }

        is Boolean -> {
            addProperty(key, value)
        }

        is Char -> {
            addProperty(key, value)
        }
    }
}

fun JsonObject.configure(init: JsonBuilder.() -> Unit): JsonObject {

    JsonBuilder(this).apply(init)
    return this
}

fun buildJsonObject(init: JsonBuilder.() -> Unit): JsonObject {
    val json = JsonObject()
    json.configure(init)
    return json
}
