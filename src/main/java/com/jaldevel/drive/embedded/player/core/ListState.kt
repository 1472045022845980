package com.jaldevel.drive.embedded.player.core

/**
 * 列表状态
 */
enum class ListState {
    /**
     * 视频跳过
     */
    SKIPPED,

    /**
     * 列表播放完成
     */
    FINISHED,
}
