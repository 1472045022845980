package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.model.HotSearchWordResponse

/**
 * 获取热搜词列表
 */
internal val getHotSearchWords: (CommonParameters) -> HotSearchWordResponse = { commonParameters ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .getHotSearchWords()
            .execute()
    )
}
