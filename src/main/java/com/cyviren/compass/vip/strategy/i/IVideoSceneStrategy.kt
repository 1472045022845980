package com.cyviren.compass.vip.strategy.i

/**
 * 视频场景策略
 */
interface IVideoSceneStrategy {

    /**
     * 是否支持视频
     */
    fun isVideoSupported(): Boolean

    /**
     *  是否支持离线缓存
     */
    fun isVideoCached(): Boolean

    /**
     * 是否支持VIP视频
     */
    fun isVideoVip(): Boolean
}
