package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.jaldevel.drive.shareresource.domain.job.server.response.RichResCycleTagResponse

/**
 * 根据来源渠道获取标签列表
 */
internal val getTagsServer: (CommonParameters, String) -> RichResCycleTagResponse = { commonParameters, fromChannel ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .getTags(fromChannel)
            .execute()
    )
}
