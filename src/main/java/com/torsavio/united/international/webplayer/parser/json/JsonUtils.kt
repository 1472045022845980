/*
 * Navigates, reads and edits Gson trees held in JsonWrapper objects, catching Gson's type
 * exceptions and returning null or false instead. hasPath walks one key at a time through
 * getChild, which wraps each child it finds. The as* readers convert a wrapper's element and
 * return null when the type does not match. putValue and appendValue change the wrapped tree in
 * place and return the same wrapper. mapEach, mapToList and filterArray walk an array, wrapping
 * each element with JsonWrapper.fromElement before passing it to the callback.
 */
package com.torsavio.united.international.webplayer.parser.json

import com.google.gson.JsonArray
import com.google.gson.JsonElement

object JsonUtils {

	// Checks whether the nested path described by keys (object keys or array indexes) exists.
	fun hasPath(json: JsonWrapper?, vararg keys: Any): Boolean {
		// A null wrapper or an empty key list means the path does not exist.
		json ?: return false
		runCatching {
			if (keys.isEmpty()) {
				return false
			}
			if (keys.size == 1) {
				return getChild(json, keys[0]) != null
			}
			// For ("items", 0, "id") this checks "items" here, then recurses with (0, "id") on
			// that child. When the recursion reaches a single key, the path exists only if that
			// child is not null.
			return hasPath(getChild(json, keys[0]), *keys.toList().subList(1, keys.size).toTypedArray())
		}.getOrNull()
		return false
	}

	fun getChild(json: JsonWrapper?, key: Any): JsonWrapper? = runCatching {
		// A String key on a non-object, an Int key on a non-array or past the end, and any other
		// key type all throw; the exception is caught and the result is null. An explicit JSON
		// null is returned as a child.
		val child = when (key) {
			is String -> json?.jsonEl?.asJsonObject?.get(key)
			is Int -> json?.jsonEl?.asJsonArray?.get(key)
			else -> throw IllegalArgumentException("arg 'key' only support String or Int")
		}
		return@runCatching child?.let {
			object : JsonWrapper() {
			}.apply {
				jsonEl = it
			}
		}
	}.getOrNull()

	fun asBoolean(json: JsonWrapper?) = runCatching {
		json?.jsonEl?.asBoolean
	}.getOrNull()

	fun asInt(json: JsonWrapper?) = runCatching {
		json?.jsonEl?.asInt
	}.getOrNull()

	fun asJsonObject(json: JsonWrapper?) = runCatching {
		json?.jsonEl?.asJsonObject
	}.getOrNull()

	fun asJsonArray(json: JsonWrapper?) = runCatching {
		json?.jsonEl?.asJsonArray
	}.getOrNull()

	fun asString(json: JsonWrapper?) = runCatching {
		json?.jsonEl?.asString
	}.getOrNull()

	fun appendValue(json: JsonWrapper?, value: Any) = json?.apply {
		runCatching {
			// When the target is not an array, nothing changes; a value of an unlisted type is
			// silently skipped.
			asJsonArray(json)?.apply {
				when (value) {
					is JsonElement -> add(value)
					is String -> add(value)
					is Char -> add(value)
					is Boolean -> add(value)
					is JsonArray -> addAll(value)
					is JsonWrapper -> add(value.jsonEl)
					is Number -> add(value)
				}
			}
		}
	}

	fun putValue(json: JsonWrapper?, key: String, value: Any) = json?.apply {
		runCatching {
			jsonEl.asJsonObject?.apply {
				if (has(key)) {
					// Removing first means the replaced key moves to the end of the object's
					// member order.
					remove(key)
				}
				when (value) {
					is JsonElement -> add(key, value)
					is String -> addProperty(key, value)
					is Char -> addProperty(key, value)
					is Boolean -> addProperty(key, value)
					is JsonWrapper -> add(key, value.jsonEl)
					is Number -> addProperty(key, value)
				}
			}
		}
	}

	fun mapEach(json: JsonWrapper?, onEach: (JsonWrapper) -> JsonWrapper?): JsonWrapper? {
		json ?: return null
		runCatching {
			val elements = asJsonArray(json)?.map {
				onEach(JsonWrapper.fromElement(it))?.jsonEl
			}?.filterNotNull() ?: return null
			if (elements.isEmpty()) {
				// A result with no elements yields null, whereas filterArray returns an empty
				// array.
				return null
			}
			return object : JsonWrapper() {
			}.apply {
				jsonEl = JsonArray().apply {
					elements.forEach { add(it) }
				}
			}
		}.getOrNull()
		return null
	}

	fun <T>mapToList(json: JsonWrapper?, onEach: (JsonWrapper) -> T?): List<T>? {
		json ?: return null
		runCatching {
			// A non-array yields null, and an empty array yields an empty list.
			return asJsonArray(json)?.map {
				onEach(JsonWrapper.fromElement(it))
			}?.filterNotNull()
		}.getOrNull()
		return null
	}

	fun filterArray(json: JsonWrapper?, onFilter: (JsonWrapper) -> Boolean): JsonWrapper? {
		json ?: return null
		runCatching {
			val elements = asJsonArray(json)?.filter {
				onFilter(JsonWrapper.fromElement(it))
			} ?: return null
			// The result is a new array, even when nothing passes the filter.
			return object : JsonWrapper(){}.apply {
				jsonEl = JsonArray().apply {
					elements.forEach { add(it) }
				}
			}
		}.getOrNull()
		return null
	}

}
