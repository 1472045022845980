/*
 * Index strategy AudioPlayListHelper consults for next and previous tracks.
 */
package com.jaldevel.drive.ui.preview.audio.player.helper

interface IPlayOrder {
    fun next(): Int
    fun getPrevious(): Int
    fun setCurrentIndex(index: Int)
    fun setRange(range: Int)
}
