/*
 * Lists the playback states that PlayStateInfo carries as names.
 */
package com.cyviren.compass.embedded.player.core

enum class State {
    READY,
    LOADING,
    PLAYING,
    PAUSED,
    STOPPED,
    CACHING,
    PENDING,
    FAILED
}
