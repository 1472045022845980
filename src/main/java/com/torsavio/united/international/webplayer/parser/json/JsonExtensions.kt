package com.torsavio.united.international.webplayer.parser.json

import com.torsavio.united.international.webplayer.parser.json.CommonUtils.parseTimeToSeconds

/*
 * Chainable forms of the JsonUtils lookups: a missing step anywhere in a chain gives null.
 */

fun JsonWrapper?.getChild(key: Any): JsonWrapper? = JsonUtils.getChild(this, key)

fun JsonWrapper?.asString(): String? = JsonUtils.asString(this)

/** Maps each element of an array with the element as receiver; null results are dropped. */
fun <T> JsonWrapper?.mapAs(onEach: JsonWrapper.() -> T?): List<T>? = JsonUtils.mapToList(this) { it.onEach() }

/** "s", "m:s" or "h:m:s" in seconds; 0 when it can't be parsed. */
fun parseTimeToSeconds(time: String): Long = time.parseTimeToSeconds()
