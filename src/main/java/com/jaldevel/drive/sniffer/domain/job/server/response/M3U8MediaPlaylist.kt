/*
 * One playlist variant's URL with optional attributes; unset numbers default to zero and unset
 * strings to null.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

data class M3U8MediaPlaylist(
    val mediaUrl: String,
    val bandwidth: Int = 0,
    val resolution: String? = null,
    val codecs: String? = null,
    val audioUri: String? = null,
    val videoUri: String? = null,
    val subtitlesUri: String? = null,
    val duration: Long = 0L,
)
