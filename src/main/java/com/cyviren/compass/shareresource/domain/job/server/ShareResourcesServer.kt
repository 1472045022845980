/*
 * Fetches a page of shared resources. A Retrofit IApi client is built for the "/api/resource/"
 * base path with the caller's common parameters, then shareResources2 runs synchronously and its
 * reply is parsed as ShareResourcesResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

/**
 * The seven query values reach shareResources2 by position, so reordering either list would
 * silently swap arguments of the same type.
 */
internal val shareResourcesServer by nullableServer { category: Int,
                                                      id: Int,
                                                      lastId: Int,
                                                      page: Int,
                                                      size: Int,
                                                      year: String,
                                                      resourceCategory: String,
                                                      commonParameters: CommonParameters ->
    RetrofitApiFactory.instance.create(commonParameters, "/api/resource/", IApi::class.java)
        .shareResources2(category, id, lastId, page, size, year, resourceCategory)
        .execute()
        .parse<ShareResourcesResponse>()
}
