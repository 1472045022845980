package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

/**
 * 根据分享ID获取资源详情
 */
internal val getResourceDetailByShareId:
    (String, CommonParameters) -> ShareResourcesDetailResponse = { resourcesId, commonParameters ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resource/", IApi::class.java)
            .getResourceDetailByShareId(resourcesId)
            .execute()
    )
}
