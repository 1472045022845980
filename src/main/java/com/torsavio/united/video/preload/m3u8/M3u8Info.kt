package com.torsavio.united.video.preload.m3u8

/**
 * A parsed playlist. sliceCacheKey names the directory that holds the stored first slice, so a
 * playlist fetched again with new signed query strings finds the slice it already stored.
 */
data class M3u8Info(
    val sliceCacheKey: String,
    val slices: List<Slice>
)
