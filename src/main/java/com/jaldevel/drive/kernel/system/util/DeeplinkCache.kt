package com.jaldevel.drive.kernel.system.util

/** A deep link kept for the guide screen to open once it starts; "" when there is none. */
object DeeplinkCache {

    @Volatile
    private var deeplink = ""

    @JvmStatic
    fun get(): String = deeplink

    @JvmStatic
    fun set(value: String?) {
        deeplink = value ?: ""
    }
}
