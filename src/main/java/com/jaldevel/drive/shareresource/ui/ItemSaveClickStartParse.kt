/*
 * Starts parsing a URL with ParseWorker and reports progress through the view model's parse-state
 * live data. State 1 is posted first. The worker's callback then posts state 0 with a one-item
 * result built from the parsed info, or state 2 with a failure message when no info comes back.
 * The observer of the result-flags live data is re-attached to the fragment's view lifecycle right
 * after the worker is started, without waiting for it to finish.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.jaldevel.drive.R
import com.jaldevel.drive.network.search.ui.model.MediaOption
import com.jaldevel.drive.network.search.ui.model.ParseItem
import com.jaldevel.drive.network.search.ui.model.ParseResult
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.torsavio.united.international.webplayer.parser.work.ParseWorker
import com.cyviren.compass.shareresource.ui.ShareResourceFeedSortViewPagerItemFragment

internal class ItemSaveClickStartParse(
    private val viewModel: ParseViewModel,
    private val url: String,
    private val observer: Observer<Pair<Boolean, Boolean>>,
    private val fragment: ShareResourceFeedSortViewPagerItemFragment,
    private val activity: FragmentActivity,
) : () -> Unit {

    override operator fun invoke() {
        // Posted before the worker is started, so this state is queued ahead of anything the
        // callback posts.
        viewModel.parseStateData().postValue(
            ParseResult2(1)
        )
        // The first callback argument is ignored, and a null info is the only case treated as
        // failure.
        ParseWorker(url) { _, info ->
            if (info != null) {
                // A null url becomes an empty string, and a null list becomes an empty list.
                val videoList = info.videoList?.map { video ->
                    MediaOption(
                        url = video.url ?: "",
                        resolution = video.resolution,
                        size = video.size,
                        fileType = "mp4"
                    )
                } ?: emptyList()
                // Preselects the last option, so with three videos the third is selected; an empty
                // list selects nothing.
                videoList.lastOrNull()?.selected = true
                val audioList = info.audioList?.map { audio ->
                    MediaOption(
                        url = audio.url ?: "",
                        resolution = audio.resolution,
                        size = audio.size,
                        fileType = "m4a"
                    )
                } ?: emptyList()
                audioList.lastOrNull()?.selected = true
                // Duration is read from the first raw video entry rather than the mapped list, and
                // missing values fall back to empty strings.
                val items = listOf(
                    ParseItem(
                        info.detailInfo?.title ?: "",
                        "",
                        "",
                        info.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url ?: "",
                        2131559706,
                        info.videoList?.getOrNull(0)?.duration ?: "",
                        1,
                        "",
                        false,
                        videoList = videoList,
                        audioList = audioList
                    )
                )
                items.lastOrNull()?.selected = true
                viewModel.parseStateData().postValue(
                    ParseResult2(
                        0,
                        result = ParseResult(1, items)
                    )
                )
            } else {
                viewModel.parseStateData().postValue(
                    ParseResult2(
                        2,
                        activity.getString(R.string.parse_failed),
                        2131560264
                    )
                )
            }
        }.start()
        // Removing first lets a repeated click register the same observer again, since LiveData
        // rejects one observer added under two different lifecycle owners.
        viewModel.resultFlagsData().removeObserver(observer)
        // The fragment's view must exist here, because viewLifecycleOwner throws when it does not.
        viewModel.resultFlagsData().observe(fragment.viewLifecycleOwner, observer)
    }
}
