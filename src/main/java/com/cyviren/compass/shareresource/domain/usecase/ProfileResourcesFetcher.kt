/*
 * Converts a page of raw JSON items into a ShareResourcesResponse and posts it to the owner's
 * result LiveData. The work runs on the IO dispatcher, and the caller stays suspended until the
 * post is queued.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.torsavio.united.international.webplayer.account.posts.VideoPostListWork
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.cyviren.compass.shareresource.domain.job.server.response.Detail
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse
import com.cyviren.compass.shareresource.youtube.utils.YoutubeConvertor
import com.cyviren.compass.shareresource.youtube.utils.YtbInitialDataParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GetUserProfileRichResourcesRemoteUseCase.fetchProfileResources(
    query: VideoPostListWork,
    pageSize: Int,
    offset: Int,
    data: List<JsonWrapper>,
    total: Int?,
) {
    withContext(Dispatchers.IO) {
        // The owner's initial channel data feeds the parser that supplies author name and head
        // icon.
        val initial = checkYtbInitialData()
        val parser = YtbInitialDataParser(initial)
        // Every item gets the same channel id and author details, though the parser getters are
        // called again for each item.
        val convertedData = data.map {
            YoutubeConvertor.getInstance().convertRawData(
                item = it, channelId = query.channelId, authorName = parser.getAuthorName(), authorHeadIcon = parser.getAuthorHeadIcon()
            )
        }
        // The total is the supplied count when given, else the converted count; there is no page token.
        result.postValue(ShareResourcesResponse(data = Detail(
            detail = convertedData,
            totalNum = total ?: convertedData.size,
            pageToken = null,
        )))
    }
}
