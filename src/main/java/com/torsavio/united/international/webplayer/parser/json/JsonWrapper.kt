package com.torsavio.united.international.webplayer.parser.json

import com.google.gson.JsonElement
import com.google.gson.JsonParser

abstract class JsonWrapper {

	companion object Factory {

		private class ElementJsonWrapper : JsonWrapper()
		private class ParsedJsonWrapper : JsonWrapper()

		fun fromElement(json: JsonElement): JsonWrapper = ElementJsonWrapper().apply {
			jsonEl = json
		}

		fun from(json: JsonElement): JsonWrapper = fromElement(json)

		fun parse(rawInfo: String): JsonWrapper? {
			return runCatching {
				// Malformed input throws here, and runCatching turns that into a null result.
				val json = JsonParser().parse(rawInfo)
				json?.let {
					return@runCatching ParsedJsonWrapper().apply {
						jsonEl = json
					}
				}
				null
			}.getOrNull()
		}
	}

	/**
	 * Every factory sets this right after construction. Reading it earlier, even through toString,
	 * throws.
	 */
	lateinit var jsonEl: JsonElement

	/** The value as a string; null when it is not a primitive. */
	val asString: String? get() = JsonUtils.asString(this)

	/** The value as an array; null when it is not one. */
	val asJsonArray: com.google.gson.JsonArray? get() = JsonUtils.asJsonArray(this)

	override fun toString(): String {
		return jsonEl.toString()
	}

}
