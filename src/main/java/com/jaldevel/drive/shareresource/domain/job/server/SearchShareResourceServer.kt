package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem

/**
 * 搜索相关接口
 *
 * @param content - 关键字
 * @param inputType - 分享场景
 * @param offset - 偏移
 * @param limit - 长度
 * @param commonParameters - 公共参数
 * @return ShareResourcesSearchResponse
 */
val searchShareResourceServer: (String, String, Int, Int, CommonParameters) -> ShareResourcesSearchResponse =
    { content, inputType, offset, limit, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resource/", IApi::class.java)
            .searchShareResources(
                keyword = content,
                scene = inputType,
                offset = offset,
                limit = limit,
                type = ShareResourceDataItem.ShareResourceType.MIX_MOVIE_SERIES.type
            )
            .execute().unwrap()
    }
