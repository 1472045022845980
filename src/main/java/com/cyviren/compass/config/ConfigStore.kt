package com.cyviren.compass.config

/**
 * Feature switches of the remote config, read through [RemoteConfigReader]; a switch that is not
 * set reads as off.
 */
object ConfigStore : RemoteConfigReader() {

    fun getBool(key: String): Boolean = getBoolean(key)

    fun isEnabled(key: String): Boolean = getBoolean(key)
}
