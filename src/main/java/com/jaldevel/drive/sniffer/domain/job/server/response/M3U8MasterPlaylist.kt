/*
 * Pairs a master playlist URL with its parsed media playlist variants.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

data class M3U8MasterPlaylist(
    val playListUrl: String,
    val playlist: List<M3U8MediaPlaylist>
)
