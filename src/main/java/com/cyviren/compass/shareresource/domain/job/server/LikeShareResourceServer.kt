/*
 * Sends a like action for one resource to "/api/resconsume/" and returns the parsed generic
 * Response, which carries no typed payload.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory

internal object LikeShareResourceServer : Function3<Long, Int, CommonParameters, Response?> {
    /**
     * The Long id is sent as its decimal string, so 1234567890123L becomes "1234567890123". The
     * type value is passed through unchanged.
     */
    override fun invoke(resourceId: Long, type: Int, commonParameters: CommonParameters): Response? {
        return ResponseParser.parse<Response>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).likeShareResource(
                resourceId.toString(), type
            ).execute()
        )
    }
}

internal val likeShareResourceServer = LikeShareResourceServer
