/*
 * Fetches one page of the hot list from "/api/resconsume/" using a page, a page size, a type and
 * an order string, then parses the reply as a ShareResourcesResponse. Unlike most servers here,
 * CommonParameters comes last in the argument list.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

internal object HotListServer : Function5<Int, Int, Int, String, CommonParameters, ShareResourcesResponse?> {
    override fun invoke(
        page: Int,
        pageSize: Int,
        type: Int,
        hotOrderType: String,
        commonParameters: CommonParameters
    ): ShareResourcesResponse? {
        // hotOrderType is passed by name. Kotlin therefore requires any hotList parameters
        // declared between type and hotOrderType to have defaults, and those parameters are left
        // at their defaults.
        return ResponseParser.parse<ShareResourcesResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).hotList(
                page, pageSize, type, hotOrderType = hotOrderType
            ).execute()
        )
    }
}

internal val hotListServer = HotListServer
