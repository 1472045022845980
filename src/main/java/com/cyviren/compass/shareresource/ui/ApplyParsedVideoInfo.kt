/*
 * Converts the outcome of one video parse into a search result posted to the view model's results.
 * A non-null video info becomes a success result (status 0) holding exactly one resource item,
 * built from its detail info, video list and audio list. A null info becomes a parse-failed result
 * (status 2) with a localized message and error icon. Any missing field falls back to an empty
 * string or empty list.
 */
package com.cyviren.compass.shareresource.ui

import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.united.international.webplayer.parser.model.YoutubeVideoInfo
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResolutionOptionUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel

internal suspend fun applyParsedVideoInfo(
    nearbyAutoParser: FetchVideoInfoWork,
    videoInfo: YoutubeVideoInfo?,
    viewModel: NetSearchViewModel,
    activity: FragmentActivity
) {
    if (videoInfo != null) {
        // postValue hands the value to the main thread, so this function can run inside a
        // background coroutine.
        viewModel.results.postValue(
            ResultUiState(
                // success
                status = 0,
                data = ResultDataUiState(
                    total = 1,
                    list = listOf(
                        NetResourceItemUiState(
                            title = videoInfo.detailInfo?.title ?: "",
                            pageSourceUrl = "",
                            netLogId = "",
                            coverUrl = videoInfo.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url ?: "",
                            placeholderRes = R.drawable.ic_net_video,
                            videoDuration = videoInfo.videoList?.getOrNull(0)?.duration ?: "",
                            videoCount = 1,
                            videoResolution = "",
                            selected = false,
                            videoResolutionList = (videoInfo.videoList?.map { item ->
                                ResolutionOptionUiState(
                                    item.url ?: "",
                                    item.resolution,
                                    item.size,
                                    "mp4"
                                )
                            } ?: listOf()).also {
                                // Marks the last video option as the default; for example, three
                                // resolutions select index 2, and an empty or null list selects
                                // nothing.
                                it.lastOrNull()?.selected = true
                            },
                            audioResolutionList = (videoInfo.audioList?.map { item ->
                                ResolutionOptionUiState(
                                    item.url ?: "",
                                    item.resolution,
                                    item.size,
                                    "m4a"
                                )
                            } ?: listOf()).also {
                                // Same rule for audio: the last entry of the mapped list becomes
                                // the selected one.
                                it.lastOrNull()?.selected = true
                            },
                        )
                    ).also {
                        // Overrides the selected = false passed above, so the single item is shown
                        // as selected.
                        it.lastOrNull()?.selected = true
                    },
                )
            )
        )
    } else {
        // Null info is treated as a parse failure and carries no data list.
        viewModel.results.postValue(
            ResultUiState(
                // parse failed
                status = 2,
                errorMsg = activity.getString(R.string.parse_failed),
                errorIconRes = R.drawable.net_search_parse_error,
            )
        )
    }
}
