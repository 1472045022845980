package json.base.common.gson.util

import com.google.gson.Gson
import java.lang.reflect.Type

private val gson = Gson()

/** The object as JSON text. */
fun toJson(value: Any?): String = gson.toJson(value)

/** The JSON text read as the given (possibly generic) type. */
fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)
