package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse

/**
 * 获取热词搜索列表
 */
internal val getHotWordsServer: (CommonParameters) -> ShareResourcesHotWordsResponse = { commonParameters ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resource/", IApi::class.java)
            .getHotWords()
            .execute()
    )
}
