package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

/**
 * 根据资源ID获取资源详情
 */
internal val getResourceDetailByResId:
    (String, CommonParameters) -> ShareResourcesDetailResponse = { resourcesId, commonParameters ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .getResourceDetailByResId(resourcesId)
            .execute()
    )
}
