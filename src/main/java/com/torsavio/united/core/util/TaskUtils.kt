package com.torsavio.united.core.util

/** Runs [block] only when the condition holds; the condition is returned. */
inline fun runIfTrue(condition: Boolean, block: () -> Unit): Boolean {
    if (condition) block()
    return condition
}

/** Runs [block] only when the condition does not hold; the condition is returned. */
inline fun runIfFalse(condition: Boolean, block: () -> Unit): Boolean {
    if (!condition) block()
    return condition
}

object TaskUtils {
    @JvmStatic
    fun runIf(condition: Boolean, block: () -> Unit): Boolean = runIfTrue(condition, block)

    @JvmStatic
    fun runIfFalse(condition: Boolean, block: () -> Unit): Boolean =
        com.torsavio.united.core.util.runIfFalse(condition, block)

    @JvmStatic
    fun ifFalse(condition: Boolean, block: () -> Unit): Boolean =
        com.torsavio.united.core.util.runIfFalse(condition, block)
}
