// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.route

/**
 * The queries (arguments) of one route call, in order, each with an optional name.
 */
class Queries(private val values: List<Pair<String?, Any?>> = emptyList()) {

    constructor(vararg values: Any?) : this(values.map { null as String? to it })

    /** The value named [name] when one is, else the value at [index]; null when there is none. */
    fun get(index: Int, name: String?): Any? {
        val named = if (name != null) values.firstOrNull { it.first == name } else null
        return named?.second ?: values.getOrNull(index)?.second
    }

    val size: Int get() = values.size
}
