package com.cyviren.compass.vip.strategy.i

/**
 * 下载场景策略
 */
interface IDownloadSceneStrategy {

    /**
     * 是否支持下载
     */
    fun isDownloadable(): Boolean

    /**
     * 是否满速下载
     */
    fun isFullSpeed(): Boolean
}
