/*
 * Fetches one page of the serial list under "/share/" with a single blocking call and returns the
 * parsed, nullable SerialResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse

/**
 * The seven values after CommonParameters pass through unchanged and in order; sign and timeStamp
 * are forwarded as given, not computed here.
 */
internal val getSerialListServer:
    (CommonParameters, Int, Int, String, String, String, String, String) -> SerialResponse? = {
        commonParameters,
        page,
        pageSize,
        shareId,
        uk,
        path,
        sign,
        timeStamp ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/share/", IApi::class.java)
        .getSerialList(page, pageSize, shareId, uk, path, sign, timeStamp)
        .execute()
    ResponseParser.parse(response)
}
