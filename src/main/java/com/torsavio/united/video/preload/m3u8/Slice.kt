package com.torsavio.united.video.preload.m3u8

/**
 * One media segment of a playlist: its URI as written, its #EXTINF duration in seconds and its
 * #EXT-X-BYTERANGE length in bytes, or -1 when the playlist gives none.
 */
data class Slice(
    val url: String,
    val duration: Double,
    val size: Long
)
