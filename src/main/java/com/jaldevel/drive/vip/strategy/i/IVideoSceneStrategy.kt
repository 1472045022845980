package com.jaldevel.drive.vip.strategy.i

/**
 * 视频相关的拦截策略
 */
interface IVideoSceneStrategy {

    /**
     * 是否显示视频播放
     */
    val isVideoPlayGuideShown: Boolean

    /**
     * 是否限制视频下载
     * [true] 限制视频下载
     * [false] 不限制视频下载
     */
    val isVideoDownloadLimited: Boolean

    /**
     * 是否显示journal视频播放
     */
    val isVideoPlaybackLimited: Boolean
}
