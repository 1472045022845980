/*
 * Receiver for builder lambdas, so that "key" put value writes into the wrapped object.
 */
package com.cyviren.compass.extension

import com.google.gson.JsonObject

class JsonBuilder(private val json: JsonObject) {

    infix fun String.put(value: Any?) {
        json.putValue(this, value)
    }

}
