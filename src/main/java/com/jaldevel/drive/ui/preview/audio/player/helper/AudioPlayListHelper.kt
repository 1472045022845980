/*
 * Process-wide holder of the audio playlist and the current track index. setDataSource builds a
 * playlist through AudioPlaylistFactory, resets the indices and picks an IPlayOrder strategy from
 * the saved play_order preference. playNext, playPrevious, playAt and onPlayCompleted then move
 * currentIndex. Each move goes through notifyCurrentChanged, which saves the index and passes the
 * matching source to the listener. Playback errors feed skipCount, which isSkipLimitReached
 * checks.
 */
package com.jaldevel.drive.ui.preview.audio.player.helper

import com.jaldevel.drive.kernel.android.util.file.AndroidFileUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.ui.preview.audio.helper.OnAudioListPlayListener
import com.jaldevel.drive.ui.preview.video.source.MediaSourceInfo
import com.jaldevel.drive.ui.preview.video.source.NormalVideoSource

object AudioPlayListHelper {
    interface PlayOrderType {
        companion object
    }


    @Volatile
    private var currentSource: MediaSourceInfo? = null
    private var playList: AudioPlaylist? = null
    private var currentIndex = -1
    private var pendingIndex = -1
    private var playOrder: IPlayOrder = SequentialPlayOrder()
    private var playedIndices = mutableListOf<Int>()
    private var skipCount = 0
    private var playListener: OnAudioListPlayListener? = null
    private var playOrderMode = 0

    fun setDataSource(source: MediaSourceInfo): Boolean {
        val newList = AudioPlaylistFactory.create(source)
        // Returns false without touching current state when the new list is empty or wraps the
        // same source; the !! throws if the factory yields null.
        if (newList!!.isEmpty() || newList.isSameSource(currentSource)) {
            return false
        }
        playList = newList
        currentSource = source
        currentIndex = -1
        pendingIndex = -1
        playedIndices.clear()
        // Must follow the playList assignment, because setPlayOrderMode takes its range from
        // playList and its start from currentIndex (-1).
        setPlayOrderMode(AppConfig.getPreferences().getInt("play_order", 0))
        return true
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun onPlayCompleted() {
        // Single loop re-announces the same index so the listener replays the track.
        if (playOrder is SingleLoopPlayOrder) {
            notifyCurrentChanged(currentIndex)
            return
        }
        playNext()
    }

    fun getCurrentVideoSource(): NormalVideoSource? {
        return playList?.getSourceAt(currentIndex)
    }

    fun getCurrentSourceData(): MediaSourceInfo? {
        return currentSource
    }

    fun setPlayListener(listener: OnAudioListPlayListener) {
        playListener = listener
    }

    fun setPlayOrderMode(mode: Int) {
        playOrderMode = mode
        // An unknown mode, e.g. 5, falls back to sequential, and playOrderMode is stored as 0.
        playOrder = when (mode) {
            0 -> SequentialPlayOrder()
            1 -> SingleLoopPlayOrder()
            2 -> RandomPlayOrder()
            else -> {
                playOrderMode = 0
                SequentialPlayOrder()
            }
        }
        playOrder.setRange(playList?.getRange() ?: 0)
        playOrder.setCurrentIndex(currentIndex)
        pendingIndex = -1
    }


    fun hasMoreSources(): Boolean {
        return playList?.hasMoreSources() ?: false
    }

    fun updateSourceAt(index: Int) {
        playList?.updateSourceAt(index)
    }


    fun playNext() {
        // A null playList does not return here, since null == false is false.
        if (playList?.hasMoreSources() == false) return

        if (pendingIndex != -1) {
            currentIndex = pendingIndex
            pendingIndex = -1
            playOrder.setCurrentIndex(currentIndex)
            notifyCurrentChanged(currentIndex)
            return
        }
        // The first call after setDataSource resumes at the source's playIndex, e.g. 4, and seeds
        // playOrder with it; later calls ask playOrder.next().
        val cachedIndex = currentSource?.playIndex ?: -1
        currentIndex = when {
            currentIndex == -1 && cachedIndex >= 0 -> cachedIndex.also {
                playOrder.setCurrentIndex(it)
            }
            else -> playOrder.next()
        }
        notifyCurrentChanged(currentIndex)
    }

    fun resetSkipCount() {
        skipCount = 0
    }

    fun onPlayError(errorCode: Int) {
        // Codes 0, 12 and 305 count toward the skip limit; any other code records the current
        // index once in playedIndices.
        when (errorCode) {
            0, 12, 305 -> {
                skipCount++
            }
            else -> {
                if (!playedIndices.contains(currentIndex)) {
                    playedIndices.add(currentIndex)
                }
            }
        }
    }

    fun playAt(index: Int) {
        // Returns with no change when currentSource or its cloudFiles is null, or when the index
        // is at or past the file count; negative indices are not checked.
        if (index >= (currentSource?.cloudFiles?.size ?: return)) return
        pendingIndex = -1
        currentIndex = index
        playOrder.setCurrentIndex(currentIndex)
        notifyCurrentChanged(currentIndex)
    }

    fun playPrevious() {
        if (!hasMoreSources()) return
        pendingIndex = -1
        currentIndex = playOrder.getPrevious()
        notifyCurrentChanged(currentIndex)
    }

    /**
     * Leaves playList, currentIndex and playOrder as they are; with currentSource null, a later
     * setDataSource never treats its source as the same one.
     */
    fun clear() {
        playedIndices.clear()
        skipCount = 0
        AndroidFileUtils.close(currentSource?.mCursor)
        currentSource = null
    }

    private fun notifyCurrentChanged(index: Int) {
        // The index is saved even when no source exists at it; the listener is called only when
        // one does.
        if (AppConfig.getPreferences().getBoolean("can_as_audio_play_history", true)) {
            AppConfig.getPreferences().putInt("current_position", index)
        }
        val source = playList?.getSourceAt(index)
        if (source != null) {
            playListener?.onSourceChanged(
                source,
                index
            )
        }
    }

    fun isSkipLimitReached(): Boolean {
        val fileSize = currentSource?.cloudFiles?.size ?: return false
        // The limit is the smaller of the file count and 3: 2 files stop after 2 skips, 10 files
        // after 3.
        return skipCount >= fileSize || skipCount >= 3
    }
}
