package com.cyviren.compass.config

/** The app's remote config; callers reach it as itself, instance or ConfigStore (see [RemoteConfigReader]). */
object RemoteConfigHolder : RemoteConfigReader() {
    @JvmField
    val instance: RemoteConfigHolder = this

    @JvmField
    val ConfigStore: RemoteConfigHolder = this
}
