package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * Callers pass count, page, needSort, year and resourceCategory in this order. The base path is
 * "/api/resconsume/", not "/api/resource/".
 */
internal val shareResourcesServer3 by nullableServer { count: Int,
                                                       page: Int,
                                                       needSort: Int,
                                                       year: String,
                                                       resourceCategory: String,
                                                       commonParameters: CommonParameters ->
    RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .shareResources3(count = count, page = page, needSort = needSort, year = year, resourceCategory = resourceCategory)
        .execute()
        .parse<ShareResourcesResponse>()
}
