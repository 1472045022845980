/*
 * Receives the chosen subtitle title along with a result key.
 */
package com.jaldevel.drive.embedded.player.ui.video

/**
 * 字幕选中弹窗
 */
interface SubtitleSelectedCallback {
    fun onSubtitleSelected(title: String, resultKey: String)
}
