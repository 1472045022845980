/*
 * Searches share resources by text and input type, one page at a time, and parses the reply as a
 * ShareResourcesSearchResponse. The resource type sent is always MIX_MOVIE_SERIES, so callers
 * cannot narrow the search to another type.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesSearchResponse
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

internal object SearchShareResourceServer : Function5<String, String, Int, Int, CommonParameters, ShareResourcesSearchResponse?> {
    /**
     * content and inputType come first, followed by page and pageSize, in the same order they are
     * forwarded to searchShareResources. The fixed resource type is appended last.
     */
    override fun invoke(
        content: String,
        inputType: String,
        page: Int,
        pageSize: Int,
        commonParameters: CommonParameters
    ): ShareResourcesSearchResponse? {
        // This endpoint lives under the resource path, not the resconsume one
        return ResponseParser.parse<ShareResourcesSearchResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resource/", IApi::class.java).searchShareResources(
                content, inputType, page, pageSize, ShareResourceDataItem.ShareResourceType.MIX_MOVIE_SERIES.type
            ).execute()
        )
    }
}

internal fun getSearchShareResourceServer() = SearchShareResourceServer
