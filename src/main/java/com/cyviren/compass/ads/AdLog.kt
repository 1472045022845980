package com.cyviren.compass.ads

import com.torsavio.kotlin.extension.d

private const val AD_LOG_PREFIX = "AdLog"

/**
 * Debug log line of the ad flows (mix-out scenes, mid-roll video ads).
 */
fun logAd(message: String) {
    message.d(AD_LOG_PREFIX)
}

fun adLog(message: String) = logAd(message)
