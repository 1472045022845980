/*
 * Parsed playlist result usable as an INetResource; masterPlaylist and mediaPlayList default to
 * null, so either may be absent.
 */
package com.jaldevel.drive.sniffer.domain.job.server.response

import com.jaldevel.drive.sniffer.model.INetResource

data class M3u8ParseResponse(
    val code: Int = 0,
    val url: String,
    val title: String,
    val duration: Long = 0L,
    val playListType: M3U8PlayListType,
    val masterPlaylist: M3U8MasterPlaylist? = null,
    val mediaPlayList: M3U8MediaPlaylist? = null
) : INetResource
