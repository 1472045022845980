package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse

/**
 * 搜索相关接口: 搜索推荐站点视频
 *
 * @param content - 关键字
 * @param offset - 偏移
 * @param limit - 长度
 * @param commonParameters - 公共参数
 * @return SearchRecommendSiteVideosResponse
 */
val searchRecommendSiteVideosServer: (String, Int, Int, CommonParameters) -> SearchRecommendSiteVideosResponse =
    { content, offset, limit, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .searchRecommendSiteVideos(content, offset, limit).execute().unwrap()
    }
