/*
 * Starts parsing a URL and publishes the outcome through the parse view model. It posts an initial
 * state, then runs a ParseWorker. The worker's callback either turns the video info into a single
 * parse item with video and audio options, or posts a failure state. Last, the save click observer
 * is bound again to the fragment's view lifecycle. Every update uses postValue, so it may come
 * from any thread and reaches observers on the main thread.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.jaldevel.drive.network.search.ui.model.MediaOption
import com.jaldevel.drive.network.search.ui.model.ParseItem
import com.jaldevel.drive.network.search.ui.model.ParseResult
import com.jaldevel.drive.network.search.ui.model.ParseResult2
import com.jaldevel.drive.network.search.ui.viewmodel.ParseViewModel
import com.torsavio.united.international.webplayer.parser.work.ParseWorker
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 开始执行解析任务
 */
internal class StartParseAction(
    private val viewModel: ParseViewModel,
    private val url: String,
    private val observer: Observer<Pair<Boolean, Boolean>>,
    private val fragment: DetailContentFragment,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        // Status 1 is posted before the worker starts. The callback later posts 0 on success or 2
        // on failure.
        viewModel.getParseResult().postValue(
            ParseResult2(1)
        )
        // The callback's first argument is ignored, and only a non-null videoInfo counts as
        // success.
        ParseWorker(url) { _, videoInfo ->
            if (videoInfo != null) {
                // A missing title, thumbnail, duration or download URL becomes an empty string,
                // and a missing list becomes an empty option list. The thumbnail and duration come
                // only from the first entries.
                viewModel.getParseResult().postValue(
                    ParseResult2(
                        0,
                        result = ParseResult(
                            1, items =
                                listOf(
                                    ParseItem(
                                        videoInfo.detailInfo?.title ?: "",
                                        "",
                                        "",
                                        videoInfo.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url
                                            ?: "",
                                        2131559706,
                                        videoInfo.videoList?.getOrNull(0)?.duration ?: "",
                                        1,
                                        "",
                                        false,
                                        videoOptions = videoInfo.videoList?.map {
                                            // Each video option is labelled mp4 regardless of the
                                            // source stream.
                                            MediaOption(
                                                downloadUrl = it.url ?: "",
                                                resolution = it.resolution,
                                                size = it.size,
                                                fileType = "mp4"
                                            )
                                        } ?: emptyList(),
                                        audioOptions = videoInfo.audioList?.map {
                                            // Each audio option is labelled m4a.
                                            MediaOption(
                                                downloadUrl = it.url ?: "",
                                                resolution = it.resolution,
                                                size = it.size,
                                                fileType = "m4a"
                                            )
                                        } ?: emptyList()
                                    ).also { it.videoOptions.lastOrNull()?.apply { this.isSelected = true } }
                                        .also { it.audioOptions.lastOrNull()?.apply { this.isSelected = true } }
                                ).also {
                                    // The last video option, the last audio option and the only
                                    // item are marked selected. For example, three video streams
                                    // select the third, and an empty list selects nothing.
                                    it.lastOrNull()?.isSelected = true
                                }
                        )
                    )
                )
            } else {
                // The failure state carries a localized message and a network failure image.
                viewModel.getParseResult().postValue(
                    ParseResult2(
                        status = 2,
                        error = activity.getString(R.string.parse_failed),
                        errorImage = R.drawable.default_img_networkfailure
                    )
                )
            }
        }.start()
        // LiveData rejects one observer attached to two different owners, so the observer is
        // removed before it is bound to the current view lifecycle owner.
        viewModel.getSaveClick().removeObserver(observer)
        // Requires the fragment's view to exist, because viewLifecycleOwner throws otherwise.
        viewModel.getSaveClick().observe(fragment.viewLifecycleOwner, observer)
    }
}
