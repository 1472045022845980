package com.jaldevel.drive.embedded.player.core

/**
 * 内核类型
 */
enum class CoreType {
    /**
     * BVV内核
     */
    B_VIDEO_VIEW,

    /**
     * Vast内核
     */
    VAST_PLAYER
}
