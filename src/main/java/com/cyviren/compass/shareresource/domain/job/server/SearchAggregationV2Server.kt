/*
 * Performs a paged aggregated search on "/api/resconsume/" using the query text, page, page size
 * and a resFroms string. The reply is parsed as a SearchAggregationResponseV2.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponseV2

internal object SearchAggregationV2Server : Function5<String, Int, Int, String, CommonParameters, SearchAggregationResponseV2?> {
    override fun invoke(
        content: String,
        page: Int,
        pageSize: Int,
        resFroms: String,
        commonParameters: CommonParameters
    ): SearchAggregationResponseV2? {
        return ResponseParser.parse<SearchAggregationResponseV2>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).searchAggregationV2(
                content, page, pageSize, resFroms
            ).execute()
        )
    }
}

/**
 * This exposes the singleton through a function rather than through a property alias like
 * GetTagsServer's, and each call returns the same object.
 */
internal fun getSearchAggregationV2Server() = SearchAggregationV2Server
