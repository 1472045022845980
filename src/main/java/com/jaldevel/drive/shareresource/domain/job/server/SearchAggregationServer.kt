package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.config.RemoteConfigHolder
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchAggregationResponse

/**
 * 搜索相关接口: 搜索聚合
 *
 * @param content - 关键字
 * @param inputType - 视图
 * @param commonParameters - 公共参数
 * @return SearchAggregationResponse
 */
val searchAggregationServer: (String, String, CommonParameters) -> SearchAggregationResponse =
    { content, inputType, commonParameters ->
        val count = RemoteConfigHolder.getLong("search_related_resource_type").toInt()
        ApiFactories.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .searchAggregation(content, inputType, count).execute().unwrap()
    }
