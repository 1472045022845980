package com.cyviren.compass.shareresource.ui

import android.content.Context
import com.valnetec.drive.R
import com.torsavio.united.international.webplayer.parser.model.YoutubeVideoInfo
import com.torsavio.united.international.webplayer.parser.work.FetchVideoInfoWork
import com.cyviren.compass.network.search.ui.result.NetResourceItemUiState
import com.cyviren.compass.network.search.ui.result.ResolutionOptionUiState
import com.cyviren.compass.network.search.ui.result.ResultDataUiState
import com.cyviren.compass.network.search.ui.result.ResultUiState
import com.cyviren.compass.network.search.ui.viewmodel.NetSearchViewModel

/**
 * The callback of a YouTube parse started from the detail page's save button. Fetched info becomes
 * result state 0 with one item holding the video's streams (mp4) and audio streams (m4a), the last
 * of each preselected; no info becomes state 2 with the parse-failed text and icon. The states are
 * posted, so the fetch thread doesn't matter.
 */
fun StartParseCallback(
    netSearchViewModel: NetSearchViewModel,
    activity: Context,
): suspend (FetchVideoInfoWork, YoutubeVideoInfo?) -> Unit = { _, info ->
    if (info != null) {
        val title = info.detailInfo?.title ?: ""
        val cover = info.detailInfo?.thumbnail?.thumbnails?.getOrNull(0)?.url ?: ""
        val duration = info.videoList?.getOrNull(0)?.duration ?: ""
        val videoRes = info.videoList?.map {
            ResolutionOptionUiState(
                url = it.url.orEmpty(),
                resolution = it.resolution,
                size = it.size,
                format = "mp4"
            )
        } ?: listOf()
        videoRes.lastOrNull()?.selected = true
        val audioRes = info.audioList?.map {
            ResolutionOptionUiState(
                url = it.url.orEmpty(),
                resolution = it.resolution,
                size = it.size,
                format = "m4a"
            )
        } ?: listOf()
        audioRes.lastOrNull()?.selected = true
        val resultList = listOf(
            NetResourceItemUiState(
                title,
                "",
                "",
                cover,
                R.drawable.ic_net_video,
                duration,
                1,
                "",
                false,
                videoUrl = videoRes,
                audioUrl = audioRes
            )
        )
        resultList.lastOrNull()?.selected = true
        netSearchViewModel.results.postValue(
            ResultUiState(0, data = ResultDataUiState(resultType = 1, resultList = resultList))
        )
    } else {
        netSearchViewModel.results.postValue(
            ResultUiState(
                2,
                errorText = activity.getString(R.string.parse_failed),
                drawableRes = R.drawable.net_search_parse_error
            )
        )
    }
}
