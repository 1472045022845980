/*
 * Names the two player core kinds a caller can pick between.
 */
package com.cyviren.compass.embedded.player.core

enum class CoreType {
    B_VIDEO_VIEW,
    VAST_PLAYER,
}
