package com.torsavio.united.international.webplayer.parser.model

/** One stream of a video as its watch page lists it. */
data class Video(
    val itag: Int,
    val url: String?,
    val mimeType: String,
    /** "720p" for a picture stream, "128kbps" for a sound-only one. */
    val resolution: String,
    /** Bytes; 0 when the page does not say. */
    val size: Long,
    /** "m:ss" or "h:mm:ss". */
    val duration: String,
    val approxDurationMs: String?,
    val height: Int,
    val hasAudio: Boolean
)
