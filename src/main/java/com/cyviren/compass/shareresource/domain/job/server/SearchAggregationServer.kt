/*
 * Runs an aggregated search on "/api/resconsume/" for the given text and input type. It adds a
 * related-resource type read from RemoteConfigHolder and parses the reply as a
 * SearchAggregationResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.SearchAggregationResponse

internal object SearchAggregationServer : Function3<String, String, CommonParameters, SearchAggregationResponse?> {
    override fun invoke(content: String, inputType: String, commonParameters: CommonParameters): SearchAggregationResponse? {
        // The key "search_related_resource_type" is read inside invoke. Each search therefore uses
        // the value held at call time, not a value captured when the object was created.
        val request = RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).searchAggregation(
            content, inputType, RemoteConfigHolder.getInt("search_related_resource_type").toInt()
        ).execute()
        val response = ResponseParser.parse<SearchAggregationResponse>(request)
        return response
    }
}

internal val searchAggregationServer = SearchAggregationServer
