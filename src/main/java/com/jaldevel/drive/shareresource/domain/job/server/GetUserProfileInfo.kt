package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 获取个人主页中用的信息
 */
internal val getUserProfileInfo:
    (CommonParameters, Int, Int, String, String) -> ShareResourcesResponse =
    { commonParameters, page, num, profileId, profileType ->
        ContentAuthority.unwrap(
            RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
                .getUserProfileInfo(page, num, profileId, profileType)
                .execute()
        )
    }
