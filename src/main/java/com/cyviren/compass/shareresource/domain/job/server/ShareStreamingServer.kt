package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory

/**
 * Callers pass values in this lambda's order: uk, shareId, fid, sign, timeStamp, adToken, path.
 * The body is parsed only as the base Response.
 */
internal val shareStreamingServer by nullableServer { uk: String,
                                                      shareId: String,
                                                      fid: String,
                                                      sign: String,
                                                      timeStamp: String,
                                                      adToken: String,
                                                      path: String,
                                                      commonParameters: CommonParameters ->

    RetrofitApiFactory.instance.create(commonParameters, "/share/", IApi::class.java)
        .streaming(
            uk = uk,
            shareid = shareId,
            path = path,
            timeStamp = timeStamp,
            sign = sign,
            fid = fid,
            adToken = adToken)
        .execute()
        .parse<Response>()
}
