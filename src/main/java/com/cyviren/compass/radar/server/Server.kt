/*
 * Two function values that each build an IRadarApi on the /api/radar/ path from the given
 * CommonParameters, run one request synchronously and return whatever ResponseParser.parse yields.
 */
package com.cyviren.compass.radar.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.radar.domain.RadarResultResponse

val radarSearch : (CommonParameters) -> RadarResultResponse? = {
    val api= RetrofitApiFactory.create(it, "/api/radar/", IRadarApi::class.java) as IRadarApi
    val response = api.getRadarCard().execute()
    val result = ResponseParser.parse(response)
    result
}


/**
 * Same steps as radarSearch, but the two Longs are forwarded as share_id and share_uk and the
 * reply is parsed as the base Response type.
 */
val reportCardOpen : (CommonParameters, Long, Long) -> Response? = { it, shareId, shareUk ->
    val api= RetrofitApiFactory.create(it, "/api/radar/", IRadarApi::class.java) as IRadarApi
    val response = api.storeCardState(shareId, shareUk).execute()
    val result : Response? = ResponseParser.parse(response)
    result
}
