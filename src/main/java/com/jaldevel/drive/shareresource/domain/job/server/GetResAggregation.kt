package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ContentAuthority
import com.jaldevel.drive.network.request.RequestHolder
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse

/**
 * 获取资源聚合数据
 */
internal val getResAggregation:
    (CommonParameters, Int, Int, Int) -> ResAggregationResponse = { commonParameters, resId, count, channel ->
    ContentAuthority.unwrap(
        RequestHolder.defaultFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .getResAggregation(resId, count, channel)
            .execute()
    )
}
