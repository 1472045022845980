package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 获取热播榜单
 *
 * @return the hot list.
 */
val hotListServer: (Int, Int, Int, String, CommonParameters) -> ShareResourcesResponse =
    { limit, type, dateType, hotOrderType, commonParameters ->
        ApiFactories.create(
            commonParameters,
            "/api/resconsume/",
            IApi::class.java
        ).hotList(
            limit = limit,
            type = type,
            dt = dateType,
            hotOrderType = hotOrderType
        ).execute().unwrap()
    }
