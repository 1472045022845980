package com.jaldevel.drive.embedded.player.core

/**
 * Parcels carry these constants by name, so renaming one breaks reading it back.
 */
enum class State {
    /**
     * 准备就绪
     */
    READY,

    /**
     * 加载中
     */
    LOADING,

    /**
     * 播放中
     */
    PLAYING,

    /**
     * 暂停
     */
    PAUSED,

    /**
     * 停止
     */
    STOPPED,

    /**
     * 缓存中
     */
    CACHING,

    /**
     * 等待
     */
    PENDING,

    /**
     * 播放出错
     */
    FAILED
}
