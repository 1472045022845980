package com.jaldevel.drive.sniffer.model

/**
 * One page's sniff result: its title, duration and cover, the resources found on it, and (for a
 * parsed video) the separate video and audio streams and the images.
 */
data class SniffResult(
    val code: Int = 0,
    val message: String = "",
    val pageInfo: PageInfo? = null,
    val title: String = "",
    val duration: Long = 0,
    val type: String = "",
    val cover: String = "",
    val resources: List<ResourceItem>? = null,
    val videoList: List<ResourceItem>? = null,
    val audioList: List<ResourceItem>? = null,
    val imageResources: List<ResourceItem>? = null,
)
