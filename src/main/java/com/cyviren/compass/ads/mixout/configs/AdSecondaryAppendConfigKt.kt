/*
 * Reads the ad_secondary_append_config remote string once, parses it with Gson into
 * AdSecondaryAppendConfig, and returns that cached result on every later call.
 */
@file:JvmName("AdSecondaryAppendConfigKt")

package com.cyviren.compass.ads.mixout.configs

import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.util.GsonUtils

private val parsedAdSecondaryAppendConfig by lazy {
    try {
        GsonUtils.gson.fromJson(
            RemoteConfigHolder.instance.getString(
                "ad_secondary_append_config"
            ), AdSecondaryAppendConfig::class.java
        ) ?: AdSecondaryAppendConfig()
    } catch (e: Exception) {
        // A parse exception, like a null JSON result, falls back to a default-constructed config.
        AdSecondaryAppendConfig()
    }
}

/**
 * 获得广告二次追加的配置，解析失败时返回默认配置
 */
fun getAdSecondaryAppendConfig(): AdSecondaryAppendConfig {
    return parsedAdSecondaryAppendConfig
}
