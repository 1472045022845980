package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 搜索相关接口
 *
 * @param topicId - 合集id
 * @param offset - 偏移
 * @param num - 拉取的资源个数
 * @param year - 年份
 * @param resourceCategory - 资源分类
 * @param commonParameters - 公共参数
 * @return ShareResourcesResponse
 */
val shareResourcesServer3: (Int, Int, Int, String, String, CommonParameters) -> ShareResourcesResponse =
    { topicId, offset, num, year, resourceCategory, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .shareResources3(
                topic_id = topicId,
                offset = offset,
                num = num,
                resource_category = resourceCategory,
                year = year
            )
            .execute().unwrap()
    }
