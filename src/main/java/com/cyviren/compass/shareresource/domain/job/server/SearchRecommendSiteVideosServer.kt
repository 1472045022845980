/*
 * Fetches a page of recommended site videos that match a search text from "/api/resconsume/", and
 * parses the reply as a SearchRecommendSiteVideosResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.SearchRecommendSiteVideosResponse

internal object SearchRecommendSiteVideosServer : Function4<String, Int, Int, CommonParameters, SearchRecommendSiteVideosResponse?> {
    override fun invoke(
        content: String,
        page: Int,
        pageSize: Int,
        commonParameters: CommonParameters
    ): SearchRecommendSiteVideosResponse? {
        // A new request is built and executed synchronously on every invoke. CommonParameters goes
        // only to RetrofitApiFactory.create, while content, page and pageSize become the IApi
        // call's arguments in that order.
        return ResponseParser.parse<SearchRecommendSiteVideosResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).searchRecommendSiteVideos(
                content, page, pageSize
            ).execute()
        )
    }
}

internal fun getSearchRecommendSiteVideosServer() = SearchRecommendSiteVideosServer
