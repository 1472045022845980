/*
 * Lists the two ways a playlist item can end.
 */
package com.cyviren.compass.embedded.player.core

/**
 * 播放列表状态
 */
enum class ListState {
    SKIPPED, FINISHED
}
