package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagResponse

/**
 * 获取标签列表
 */
internal val getRichResCycleTagsServer:
    (CommonParameters, String) -> RichResCycleTagResponse = { commonParameters, country ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/resource/", IApi::class.java)
            .getRichResCycleTags(country)
            .execute()
    )
}
