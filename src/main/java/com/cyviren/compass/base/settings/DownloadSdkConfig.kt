package com.cyviren.compass.base.settings

import org.json.JSONObject

/**
 * The server's download SDK settings, kept as JSON under "download_sdk_config": the SDK's own
 * settings ([sdkConfig], a JSON string) and its two switches. The task limits are read from
 * [sdkConfig]; a missing or unreadable value reads as 0 (callers then keep their own limit).
 */
class DownloadSdkConfig() {
    var sdkConfig: String? = null
    var enableSdk: Boolean = false
    var enableBackup: Boolean = false

    @JvmField
    @Transient
    var maxTaskCount: Int = 0

    @JvmField
    @Transient
    var concurrency: Int = 0

    constructor(json: String?) : this() {
        val stored = json?.takeIf { it.isNotBlank() }?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return
        sdkConfig = stored.optString("sdkConfig").takeIf { it.isNotEmpty() }
        enableSdk = stored.optBoolean("enableSdk")
        enableBackup = stored.optBoolean("enableBackup")
        val sdk = sdkConfig?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return
        maxTaskCount = sdk.optInt("max_task_count")
        concurrency = sdk.optInt("concurrency")
    }
}
