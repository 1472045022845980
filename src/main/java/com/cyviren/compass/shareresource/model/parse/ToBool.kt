/*
 * Gson deserializer that turns a JSON primitive into a Boolean: numbers above zero, JSON true, and
 * the strings "1" or "true" give true; a Kotlin null element and anything else give false.
 */
package com.cyviren.compass.shareresource.model.parse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ToBool : JsonDeserializer<Boolean> {

    companion object {
        private val TRUE_VALUES: Array<String> = arrayOf("1", "true")
    }

    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        val primitive = element?.asJsonPrimitive ?: return false
        return when {
            // For example, 0.5 gives true, while 0 and -3 give false.
            primitive.isNumber -> primitive.asNumber.toDouble() > 0.0
            primitive.isBoolean -> primitive.asBoolean
            // Matching is case-sensitive after trimming, so " true " passes but "TRUE" does not.
            primitive.isString -> primitive.asString.trim() in TRUE_VALUES
            else -> false
        }
    }
}
