package com.torsavio.united.core.debug

/**
 * The developer switch: while it is on (and Logger is enabled), errors that are otherwise only
 * logged are rethrown so they show during development. Off by default.
 */
object DebugSwitch {
    @Volatile
    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    fun isDebug(): Boolean = enabled

    @JvmStatic
    fun isEnabled(): Boolean = enabled
}
