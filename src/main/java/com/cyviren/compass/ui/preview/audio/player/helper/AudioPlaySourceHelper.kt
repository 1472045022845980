/*
 * Defines what every audio play-list source must provide over one VideoSourceInfo: an item count,
 * lookup by index, emptiness, removal by index and whether shuffle is allowed.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.text.TextUtils
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

abstract class AudioPlaySourceHelper internal constructor(@get:JvmName("getSourceValue") protected val source: VideoSourceInfo) {

    abstract fun getCount(): Int

    abstract fun getSourceAt(index: Int): NormalVideoSource?

    abstract fun isEmpty(): Boolean

    abstract fun removeAt(index: Int)

    abstract fun supportsShuffle(): Boolean

    /**
     * Two single-item lists match when their first paths are equal. Otherwise both album ids must
     * be non-empty and equal, the item counts must be equal, and sourceType must equal the play
     * list's current index. A preSource with a null cloudFiles list counts as -1 items, so its
     * count never matches.
     */
    open fun isSameSource(preSource: VideoSourceInfo?): Boolean {
        if (preSource == null) {
            return false
        }
        val oldCount = source.cloudFiles!!.size
        val currentCount = preSource.cloudFiles?.size ?: -1
        if (oldCount == currentCount && oldCount == 1) {
            return TextUtils.equals(source.cloudFiles!![0].path, preSource.cloudFiles?.getOrNull(0)?.path)
        }
        return !TextUtils.isEmpty(source.albumId) && !TextUtils.isEmpty(preSource.albumId) &&
                oldCount == currentCount &&
                TextUtils.equals(source.albumId, preSource.albumId) &&
                source.sourceType == AudioPlayListHelper.instance.getCurrentIndex()
    }

    fun getSource(): VideoSourceInfo {
        return source
    }
}
