package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.jaldevel.drive.server.HotOrderType
import com.jaldevel.drive.server.PageTokenStore
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 获取热门推荐资源
 */
internal val homeFollowingResourcesServer: (CommonParameters) -> ShareResourcesResponse = { commonParameters ->
    val api = RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)

    val page = PageTokenStore.getPageIndex()
    val channel = 1
    val type = HotOrderType.PLAYS_PV.hotOrderType
    val pageToken = PageTokenStore.getPageToken()
    ContentAuthority.unwrap(
        api.hotResources(page, 9, channel, type, pageToken = pageToken)
            .execute()
    )
}
