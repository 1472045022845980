/*
 * Radar feature toggle and maximum flip count read from remote config.
 */
package com.cyviren.compass.remoteconfig

import com.google.gson.annotations.SerializedName

data class RadarConfig(
    @SerializedName("radarEnable")
    val enable: Boolean = false,
    @SerializedName("radarFlipMaxCount")
    val maxCount: Long = 0L
) {
    /** The callers' name for [maxCount]. */
    val radarFlipMaxCount: Long
        /**
         * JvmName avoids a JVM signature clash with getRadarFlipMaxCount below.
         */
        @JvmName("radarFlipMaxCount") get() = maxCount

    fun getRadarFlipMaxCount(): Long = maxCount
}
