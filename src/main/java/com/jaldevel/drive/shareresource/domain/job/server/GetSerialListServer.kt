package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse

/**
 * 获取剧集列表
 */
internal val getSerialListServer:
    (CommonParameters, Int, Int, String, String, String, String, String) -> SerialResponse =
    { commonParameters, page, num, shareId, uk, path, sign, timeStamp ->
        ContentAuthority.unwrap(
            RequestHolder.defaultFactory.create(commonParameters, "/share/", IApi::class.java)
                .getSerialList(page, num, shareId, uk, path, sign, timeStamp)
                .execute()
        )
    }
