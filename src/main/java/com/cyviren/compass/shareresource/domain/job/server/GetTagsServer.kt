/*
 * Fetches tags for one channel from the "/api/resconsume/" service. It builds the IApi client from
 * the caller's CommonParameters, runs the request synchronously and hands the raw reply to
 * ResponseParser for a RichResCycleTagResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagResponse

internal object GetTagsServer : Function2<CommonParameters, String, RichResCycleTagResponse?> {
    override fun invoke(commonParameters: CommonParameters, fromChannel: String): RichResCycleTagResponse? {
        return ResponseParser.parse<RichResCycleTagResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
                .getTags(fromChannel)
                .execute()
        )
    }
}

/**
 * This alias points to the same singleton, so callers can write getTagsServer(params, channel) as
 * if it were a plain function.
 */
internal val getTagsServer = GetTagsServer
