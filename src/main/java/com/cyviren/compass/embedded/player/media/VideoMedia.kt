@file:JvmName("VideoMedia")

package com.cyviren.compass.embedded.player.media

/**
 * A [Media] under the names the video pages give its fields: [mediaType] is its type,
 * [videoName] its title, [videoDurationMillis] its duration, [videoFsId] the file's fs id and
 * [youTubeId] the YouTube video id it plays.
 */
fun Media(
    mediaType: Int?,
    videoName: String?,
    videoDurationMillis: Long?,
    videoFsId: Long?,
    md5: String?,
    youTubeId: String?,
): Media = Media(
    type = mediaType,
    title = videoName,
    duration = videoDurationMillis,
    fsId = videoFsId,
    md5 = md5,
    youtubeVideoId = youTubeId,
)
