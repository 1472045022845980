/*
 * Fetches hot resources for a region, page size, page and order chosen by the caller, and parses
 * the reply as a ShareResourcesResponse. HomeFollowingResourcesServer calls the same endpoint with
 * fixed values instead.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

internal object HotResourcesServer : Function5<Int, Int, Int, String, CommonParameters, ShareResourcesResponse?> {

    /**
     * The order here is regionId, pageSize, page, which is the reverse of HotListServer's page,
     * pageSize. All three are Int, so swapped arguments still compile: calling (5, 1, 20, ...)
     * requests page 20 with a page size of 1.
     */
    override fun invoke(
        regionId: Int,
        pageSize: Int,
        page: Int,
        hotOrderType: String,
        commonParameters: CommonParameters
    ): ShareResourcesResponse? {
        return ResponseParser.parse<ShareResourcesResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).hotResources(
                regionId,
                pageSize,
                page,
                hotOrderType
            ).execute()
        )
    }
}

internal val hotResourcesServer = HotResourcesServer
