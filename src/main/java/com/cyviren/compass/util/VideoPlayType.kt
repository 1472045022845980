package com.cyviren.compass.util

/**
 * The play type that the streaming server takes for a line height, e.g. 720 -> "M3U8_AUTO_720".
 */
fun Long.toVideoPlayType(): String = "M3U8_AUTO_$this"
