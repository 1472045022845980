package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories
import com.jaldevel.drive.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * 搜索相关接口
 *
 * @param tag - 标签
 * @param bd_filetime - 上映时间，接口返回的搜索聚合数据时间戳
 * @param offset - 偏移
 * @param limit - 拉取的资源个数
 * @param commonParameters - 公共参数
 * @return ShareResourcesResponse
 */
val shareResourcesWithCategoriesServer: (Int, Long, Int, Int, CommonParameters) -> ShareResourcesResponse =
    { tag, bd_filetime, offset, limit, commonParameters ->
        ApiFactories.create(commonParameters, "/api/resource/", IApi::class.java)
            .shareResourcesWithCategory2(
                tag = tag,
                bd_filetime = bd_filetime,
                offset = offset,
                limit = limit
            )
            .execute().unwrap()
    }
