package com.cyviren.compass.util

import com.cyviren.compass.remoteconfig.AdRemoteConfig

/** The ad placements of the remote config (see [DeviceUtil.getAdConfig]). */
object RemoteConfigUtils {

    /** Whether the placement [key] has a config that is switched on. */
    @JvmStatic
    fun hasAdConfig(key: String): Boolean = DeviceUtil.isAdConfigEnabled(key)

    @JvmStatic
    fun getAdConfig(key: String): AdRemoteConfig? = DeviceUtil.getAdConfig(key)
}
