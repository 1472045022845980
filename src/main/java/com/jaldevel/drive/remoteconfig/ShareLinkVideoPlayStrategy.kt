package com.jaldevel.drive.remoteconfig

/**
 * 分享链接视频播放策略
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ShareLinkVideoPlayStrategy {
}
