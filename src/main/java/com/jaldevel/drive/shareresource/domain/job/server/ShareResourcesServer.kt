package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 搜索相关接口
 *
 * @param tag - 标签
 * @param category - 分类
 * @param filter_month - 上映时间
 * @param offset - 偏移
 * @param limit - 拉取的资源个数
 * @param year - 年份
 * @param resourceCategory - 资源分类
 * @param commonParameters - 公共参数
 * @return ShareResourcesResponse
 */
val shareResourcesServer: (Int, Int, Int, Int, Int, String, String, CommonParameters) -> ShareResourcesResponse =
    { tag, category, filter_month, offset, limit, year, resourceCategory, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resource/", IApi::class.java)
            .shareResources2(
                tag,
                category,
                filter_month,
                offset,
                limit,
                year,
                resourceCategory
            )
            .execute().unwrap()
    }
