/*
 * Serves play-list items straight from the source's cloudFiles list, so the count and emptiness
 * always follow that list.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

class CloudFileAudioHelper internal constructor(source: VideoSourceInfo) :
        AudioPlaySourceHelper(source) {

    override fun getCount(): Int {
        return getSource().cloudFiles?.size ?: 0
    }

    /**
     * A null list sets size to Int.MIN_VALUE, which makes the range empty, so the result is null.
     * Each item found is wrapped in a new NormalVideoSource tagged as a cloud file.
     */
    override fun getSourceAt(index: Int): NormalVideoSource? {
        val size = getSource().cloudFiles?.size ?: Int.MIN_VALUE
        if (index in 0 until size) {
            val file = getSource().cloudFiles?.get(index) ?: return null
            return NormalVideoSource(file).apply {
                addServerPathInfo("source_type", "NormalVideoSource")
                addServerPathInfo("from_type", "source_type_cloudfile")
            }
        }
        return null
    }

    override fun supportsShuffle(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return getSource().cloudFiles == null || getSource().cloudFiles!!.isEmpty()
    }

    /**
     * The removal changes the source's own list in place, so later calls to getCount and
     * getSourceAt see the shorter list.
     */
    override fun removeAt(index: Int) {
        val size = getSource().cloudFiles?.size ?: Int.MIN_VALUE
        if (index < size) {
            getSource().cloudFiles!!.removeAt(index)
        }
    }
}
