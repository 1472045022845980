/*
 * Immutable record of one media file's path, id, size, timing, dimensions, MIME type and name
 * parts. As a data class it gets equals, hashCode and copy from its eleven constructor properties.
 */
package com.cyviren.compass.backup.album

import java.util.Calendar

data class MediaFileInfo(
    val path: String,
    val localId: Long,
    val size: Long,
    val takenTime: Long,
    val calendar: Calendar,
    val width: Int,
    val height: Int,
    val mimeType: String,
    val duration: Int,
    val fileName: String,
    val fileSuffix: String
) {
    /**
     * Replaces the generated toString with a string labelled CheckResult that lists all eleven
     * properties.
     */
    override fun toString(): String {
        return "CheckResult(path=$path, localId=$localId, size=$size, takenTime=$takenTime, calendar=$calendar" +
                ", width=$width, height=$height, mimeType=$mimeType, duration=$duration, fileName=$fileName" +
                ", fileSuffix=$fileSuffix)"
    }
}
