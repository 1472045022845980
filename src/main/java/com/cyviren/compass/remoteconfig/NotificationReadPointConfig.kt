package com.cyviren.compass.remoteconfig

import com.google.gson.annotations.SerializedName

/**
 * With no keys present, the point is off and both numbers are zero.
 */
data class NotificationReadPointConfig(
    @SerializedName("switch")
    val switch: Boolean = false,
    @SerializedName("time")
    val time: Long = 0L,
    @SerializedName("times")
    val times: Long = 0L
) {
    /** Whether the red point is on (the "switch" key). */
    val switchEnabled: Boolean get() = switch
}
