package com.torsavio.united.international.webplayer.parser.model

/** What a watch page tells about one video: its details and the streams it lists. */
data class YoutubeVideoInfo(
    val detailInfo: DetailInfo?,
    /** Streams with a picture, smallest first; muxed ones also carry sound. */
    val videoList: List<Video>?,
    /** Sound-only streams, smallest first. */
    val audioList: List<Video>?,
    val ownerProfileUrl: String?
) {
    /**
     * The best stream with sound whose height is at most [quality]; the lowest one when all are
     * higher; null when no stream with sound has a URL.
     */
    fun getMatchedQualityVideo(quality: Int): Video? {
        val playable = videoList.orEmpty().filter { it.hasAudio && !it.url.isNullOrEmpty() }
        return playable.filter { it.height <= quality }.maxByOrNull { it.height }
            ?: playable.minByOrNull { it.height }
    }
}

data class DetailInfo(
    val videoId: String?,
    val title: String?,
    val channelId: String?,
    val author: String?,
    val lengthSeconds: Long,
    val thumbnail: Thumbnail?
)

data class Thumbnail(val thumbnails: List<ThumbnailItem>)

data class ThumbnailItem(val url: String?, val width: Int, val height: Int)
