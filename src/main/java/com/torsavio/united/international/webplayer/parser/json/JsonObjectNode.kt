package com.torsavio.united.international.webplayer.parser.json

import com.google.gson.JsonElement

/** A JSON object being built, e.g. a request body: set its element, then put values into it. */
class JsonObjectNode : JsonWrapper() {

    @JvmName("assignJsonEl")
    fun setJsonEl(element: JsonElement) {
        jsonEl = element
    }

    /** Puts [value] (a string, number, boolean, JSON element or wrapper) under [key]; null puts nothing. */
    fun putValue(key: String, value: Any?) {
        value ?: return
        JsonUtils.putValue(this, key, value)
    }
}
