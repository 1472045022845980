package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ResCycleTagResponse

/**
 * 获取资源标签列表
 */
internal val getResCycleTagsServer: (CommonParameters, String) -> ResCycleTagResponse = { commonParameters, country ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/resource/", IApi::class.java)
            .getResCycleTags(country)
            .execute()
    )
}
