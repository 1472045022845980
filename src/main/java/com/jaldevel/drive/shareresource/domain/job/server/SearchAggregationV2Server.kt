package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponseV2

/**
 * 搜索相关接口: 搜索聚合 v2
 *
 * @param content - 关键字
 * @param offset - 偏移
 * @param limit - 长度
 * @param resFroms - 资源来源
 * @param commonParameters - 公共参数
 * @return SearchAggregationResponseV2
 */
val searchAggregationV2Server: (String, Int, Int, String, CommonParameters) -> SearchAggregationResponseV2 =
    { content, offset, limit, resFroms, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .searchAggregationV2(content, offset, limit, resFroms).execute().unwrap()
    }
