/*
 * Holds the current audio playlist as a process-wide singleton. loadSource wraps a VideoSourceInfo
 * in an AudioPlaySourceHelper from AudioPlayHelperFactory, resets the position and applies the
 * saved play order. selectIndex, playNext, playPrevious and playCurrentOrNext move currentIndex,
 * advancing through an IPlayOrder where needed. Each call that passes its checks ends in playAt,
 * which may save the index and then hands the resolved source to the OnAudioListPlayListener. Play
 * errors either count toward isPlaylistExhausted or are recorded by index in history.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.base.util.io.CursorCloser
import com.cyviren.compass.ui.preview.audio.helper.OnAudioListPlayListener
import com.cyviren.compass.ui.preview.video.source.NormalVideoSource
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo

object AudioPlayListHelper {

    /** Java callers reach [hasPlayableSource] as AudioPlayListHelper.Companion. */
    object Companion {
        @JvmStatic
        fun hasPlayableSource(): Boolean = AudioPlayListHelper.hasPlayableSource()
    }


    /** The same object, for callers that reach it as AudioPlayListHelper.instance or getInstance(). */
    @JvmStatic
    val instance: AudioPlayListHelper
        get() = this

    /**
     * Indices whose failure type is outside the counted set, each kept once; loadSource and
     * release clear it.
     */
    private val history: ArrayList<Int> = ArrayList()

    private var sourceHelper: AudioPlaySourceHelper? = null

    private var playOrder: IPlayOrder = LoopPlayOrder()

    private var listener: OnAudioListPlayListener? = null

    @Volatile
    private var currentSource: VideoSourceInfo? = null

    /**
     * -1 means no item has been chosen yet for the loaded list; playNext then starts from
     * sourceType.
     */
    private var currentIndex: Int = -1

    /**
     * When not -1, playNext plays this index instead of advancing. selectIndex, playPrevious,
     * loadSource and setPlayOrder reset it to -1.
     */
    private var pendingIndex: Int = -1

    private var errorCount: Int = 0

    fun getCurrentSource(): NormalVideoSource? {
        return sourceHelper?.getSourceAt(currentIndex)
    }

    fun getPlayList(): VideoSourceInfo? {
        return currentSource
    }

    fun getCurrentIndex(): Int = currentIndex

    fun isPlaylistExhausted(): Boolean {
        val total = currentSource?.cloudFiles?.size ?: return false
        // Exhausted once failures reach the list size or 3, whichever comes first: 2 files stop
        // after 2 errors, 10 files after 3. Without a list it is never exhausted.
        return errorCount >= total || errorCount >= 3
    }

    fun selectIndex(index: Int) {
        val list = currentSource?.cloudFiles ?: return
        if (index >= list.size) {
            return
        }
        pendingIndex = -1
        currentIndex = index
        playOrder.setCurrent(currentIndex)
        playAt(currentIndex)
    }

    fun recordFailure(type: Int) {
        // Types 0, 12 and 305 add to errorCount; any other type records the current index in
        // history.
        when (type) {
            0,
            12,
            305 -> {
                errorCount++
            }
            else -> {
                if (!history.contains(currentIndex)) {
                    history.add(currentIndex)
                }
            }
        }
    }

    fun playNext() {
        // Stops only when a helper exists and refuses shuffle; with no helper, playAt later finds
        // no source and does nothing.
        if (sourceHelper?.supportsShuffle() == false) return

        if (pendingIndex != -1) {
            val index = pendingIndex
            pendingIndex = -1
            currentIndex = index
            playOrder.setCurrent(currentIndex)
            playAt(currentIndex)
            return
        }

        val position = currentSource?.sourceType ?: -1

        // On the first call after loading, a non-negative sourceType becomes the start index, so
        // sourceType 4 plays item 4; after that the play order chooses.
        if (currentIndex == -1 && position >= 0) {
            currentIndex = position
            playOrder.setCurrent(currentIndex)
        } else {
            currentIndex = playOrder.next()
        }

        playAt(currentIndex)
    }

    fun playPrevious() {
        if (!hasPlayableSource()) {
            return
        }
        pendingIndex = -1
        currentIndex = playOrder.previous()
        playAt(currentIndex)
    }

    fun playCurrentOrNext() {
        if (playOrder is DefaultPlayOrder) {
            playAt(currentIndex)
        } else {
            playNext()
        }
    }

    fun hasPlayableSource(): Boolean {
        return sourceHelper?.supportsShuffle() == true
    }

    fun updateSourcePosition(index: Int) {
        sourceHelper?.removeAt(index)
    }

    fun resetErrors() {
        errorCount = 0
    }

    /**
     * Returns false for an empty list or the same list, keeping the current helper, position and
     * history.
     */
    fun loadSource(source: VideoSourceInfo): Boolean {
        val helper = AudioPlayHelperFactory.create(source)

        if (helper.isEmpty() || helper.isSameSource(currentSource)) {
            return false
        }

        sourceHelper = helper
        currentSource = source
        currentIndex = -1
        pendingIndex = -1
        history.clear()

        // The stored play_order, where the default 0 means loop, rebuilds the order with the new
        // size and index -1.
        setPlayOrder(ConfigManager3.getInstance().getInt("play_order", 0))
        return true
    }

    fun setListener(listener: OnAudioListPlayListener) {
        this.listener = listener
    }

    fun setPlayOrder(pos: Int) {
        // 1 selects DefaultPlayOrder, 2 selects ShuffleAudioHelper and any other value
        // LoopPlayOrder; the size is 0 when there is no helper.
        playOrder = when (pos) {
            1 -> DefaultPlayOrder()
            2 -> ShuffleAudioHelper()
            else -> LoopPlayOrder()
        }
        playOrder.setSize(sourceHelper?.getCount() ?: 0)
        playOrder.setCurrent(currentIndex)
        pendingIndex = -1
    }

    /**
     * Leaves sourceHelper, currentIndex and playOrder as they are; only the history, the error
     * count and the list with its cursor are dropped.
     */
    fun release() {
        history.clear()
        errorCount = 0
        CursorCloser.closeSafely(currentSource?.cursor)
        currentSource = null
    }

    private fun playAt(index: Int) {
        // When the flag allows (default true), the index is saved under current_position, even if
        // no source resolves for it.
        if (ConfigManager3.getInstance().getBoolean("can_as_audio_play_history", true)) {
            ConfigManager3.getInstance().putInt("current_position", index)
        }
        val source = sourceHelper?.getSourceAt(index) ?: return
        listener?.onPlay(source, index)
    }

    interface PlayOrderType
}
