/*
 * Lifecycle values that AudioPlayer sets and reports to its listener.
 */
package com.cyviren.compass.ui.preview.audio.player

enum class AudioState {
    Idle, Playing, Pause, Stop, Finish
}
