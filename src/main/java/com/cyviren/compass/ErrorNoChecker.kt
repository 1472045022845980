package com.cyviren.compass

/**
 * Tells a server's errno apart from success (0).
 */
object ErrorNoChecker {
    @JvmStatic
    fun checkErrorNo(errorNo: Int): Boolean = errorNo != 0
}
