/*
 * Fetches one page of aggregated resources from "/api/resconsume/" with a single blocking call and
 * returns the parsed, nullable response.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ResAggregationResponse

/**
 * Takes rankIndex before source but passes source before rankIndex to getResAggregation, so keep
 * that mapping when editing either signature; source may be null.
 */
internal val getResAggregation: (CommonParameters, Int, Int, Int, Int, String?) -> ResAggregationResponse? = {
        commonParameters,
        page,
        pageSize,
        type,
        rankIndex,
        source ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .getResAggregation(page, pageSize, type, source, rankIndex)
        .execute()
    ResponseParser.parse(response)
}
