package com.jaldevel.drive.embedded.player.core

/**
 * 网页状态
 */
enum class WebPageState {
    /**
     * 开始加载
     */
    STARTED,

    /**
     * 加载完成
     */
    FINISHED
}
