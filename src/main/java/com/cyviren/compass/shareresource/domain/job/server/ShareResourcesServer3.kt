package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * Named arguments carry a renaming here: size is sent as pageSize, year as sort, and
 * resourceCategory as inputName. The base path is "/api/resconsume/", not "/api/resource/".
 */
internal val shareResourcesServer3 by nullableServer { page: Int,
                                                       size: Int,
                                                       category: Int,
                                                       year: String,
                                                       resourceCategory: String,
                                                       commonParameters: CommonParameters ->
    RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .shareResources3(category = category, page = page, pageSize = size, sort = year, inputName = resourceCategory)
        .execute()
        .parse<ShareResourcesResponse>()
}
