package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

/**
 * 根据消息ID获取资源详情
 */
internal val getResourceDetailServer:
    (String, CommonParameters) -> ShareResourcesDetailResponse = { messageId, commonParameters ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/inbox/message/", IApi::class.java)
            .getResourceDetail(messageId)
            .execute()
    )
}
