/*
 * Restores playback position from watch history. The detail view model turns the last entry's
 * stored value into a seek position. The player seeks there only when that position is non-zero
 * and differs from the one last applied.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.torsavio.kotlin.extension.d
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SeekProgressHistoryAction(
    private val fragment: DetailContentFragment
) : Function1<List<RecentlyWatchedVideo>?, Unit> {

    override fun invoke(videoHistoryList: List<RecentlyWatchedVideo>?) {
        if (videoHistoryList.isNullOrEmpty()) return
        // A missing detailViewModel gives 0L, which means nothing to restore.
        val historyProgress = fragment.detailViewModel?.getSeekProgress(
            videoHistoryList.last().progressAndSeriesItemPos
        ) ?: 0L
        d("getWatchVideoHistoryByResId observe 收到回调 historyProgress=$historyProgress")
        // Storing lastSeekProgress before seeking stops repeated values from seeking again; a
        // first 5000 seeks, and a second 5000 is ignored.
        if (historyProgress != 0L && fragment.lastSeekProgress != historyProgress) {
            fragment.lastSeekProgress = historyProgress
            d("跳转进度到 $historyProgress")
            val playerViewModel = fragment.activity?.let { activity ->
                ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
            }
            playerViewModel?.seek(historyProgress)
            playerViewModel?.sendEvent(25)
        }
    }
}
