/*
 * Loads a resource detail by message id under "/api/inbox/message/" with one blocking call and
 * returns the parsed, nullable ShareResourcesDetailResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

/**
 * As in the two other detail fetches, the id comes before CommonParameters, the reverse of the
 * other lambdas here.
 */
internal val getResourceDetailServer: (String, CommonParameters) -> ShareResourcesDetailResponse? = {
        messageId,
        commonParameters ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/inbox/message/", IApi::class.java)
        .getResourceDetail(messageId)
        .execute()
    ResponseParser.parse(response)
}
