// Stand-in for the Rubik router runtime (renamed com.lanbevo here), which no registry serves:
// only the members that the generated rubik/ code and app.route.registry call.
package com.lanbevo.route

/** The results that a route call hands back, by position. */
class Results {
    private val results = sortedMapOf<Int, Result>()

    /** Sets the result at [index]. */
    fun set(index: Int, result: Result) {
        results[index] = result
    }

    /** The value set at [index], or null. */
    fun get(index: Int): Any? = results[index]?.value

    val size: Int get() = results.size
}
