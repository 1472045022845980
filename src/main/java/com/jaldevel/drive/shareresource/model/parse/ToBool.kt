package com.jaldevel.drive.shareresource.model.parse

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

/**
 * Could deserialized String/Boolean/Number to Boolean.
 */
class ToBool : JsonDeserializer<Boolean> {

    /**
     * Converts JSON value to Boolean.
     *
     *
     * 1. If value is Number then `number.doubleValue() > 0` returns.
     * 2. If value is Boolean then its boolean value returns.
     * 3. Use [TRUE_STRINGS] to compare value except conditions above.
     *
     * @param json The Json data being deserialized
     */
    override fun deserialize(
        json: JsonElement?, typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        // Stays false for a null element and for any unmatched string.
        var result = false
        // Arrays and objects make asJsonPrimitive throw instead of returning false.
        val value: JsonPrimitive? = json?.asJsonPrimitive
        if (value != null) {
            if (value.isNumber) {
                // Any positive number counts: 2 and 0.5 give true, 0 and -1 give false.
                result = value.asNumber.toDouble() > 0
            } else if (value.isBoolean) {
                result = value.asBoolean
            } else if (value.isString) {
                val string = value.asString
                // Matching is case-sensitive: " true\n" gives true, but "TRUE" and "yes" give
                // false.
                result = TRUE_STRINGS.contains(string.trim()) // user could input some space or '\n'
            }
        }
        return result
    }

    companion object {

        private val TRUE_STRINGS = arrayOf("1", "true")
    }
}
