/*
 * Fetches shared resources for one category from the "/api/resource/" base path through
 * shareResourcesWithCategory2. The call runs synchronously and its reply is parsed as
 * ShareResourcesResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * Arguments go to shareResourcesWithCategory2 by position, so category and needSort, both Int,
 * must keep this order around the Long id.
 */
internal val shareResourcesWithCategoriesServer by nullableServer { category: Int,
                                                                    id: Long,
                                                                    page: Int,
                                                                    needSort: Int,
                                                                    commonParameters: CommonParameters ->
    RetrofitApiFactory.instance.create(commonParameters, "/api/resource/", IApi::class.java)
        .shareResourcesWithCategory2(category, id, page, needSort)
        .execute()
        .parse<ShareResourcesResponse>()
}
