/*
 * Formats a millisecond duration as a clock string, showing hours only when they are nonzero.
 */
package com.cyviren.compass.shareresource.viewmodel

object DurationFormatter {
    // duration 是时长，毫秒
    fun formatDuration(duration: Long): String {
        val seconds = duration / 1000
        val second = seconds % 60
        val minute = seconds / 60 % 60
        // Hours wrap at 24, so 90,000,000 ms (25 h) prints as 01:00:00.
        val hour = seconds / 3600 % 24
        return if (hour > 0) {
            String.format("%02d:%02d:%02d", hour, minute, second)
        } else {
            String.format("%02d:%02d", minute, second)
        }
    }
}
