package com.cyviren.compass.ui.preview.video.recommend.response

/**
 * The response parts of a recommended video are the ones the server models in
 * com.jaldevel.drive.ui.preview.video.recommend.response; this package names them too.
 */
typealias ShareUser = com.jaldevel.drive.ui.preview.video.recommend.response.ShareUser
typealias ShareInfo = com.jaldevel.drive.ui.preview.video.recommend.response.ShareInfo
typealias ResourceInfo = com.jaldevel.drive.ui.preview.video.recommend.response.ResourceInfo
typealias SerialResponse = com.jaldevel.drive.ui.preview.video.recommend.response.SerialResponse

/** A recommended share that is a folder holds a series: it plays from its episode list. */
fun RecommendVideoItem.isSerialVideo(): Boolean = resourceInfo.isDir == 1

fun RecommendVideoItem.isSeries(): Boolean = isSerialVideo()

object RecommendItemChecks {
    @JvmStatic
    fun isSerialVideo(item: RecommendVideoItem?): Boolean = item?.isSerialVideo() == true

    @JvmStatic
    fun isSerial(item: RecommendVideoItem?): Boolean = isSerialVideo(item)
}
