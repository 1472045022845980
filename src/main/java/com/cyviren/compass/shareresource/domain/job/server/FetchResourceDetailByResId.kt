/*
 * Loads the same ShareResourcesDetailResponse type as the message-id fetch, but keyed by
 * resourcesId and sent under "/api/resconsume/", through one blocking execute() whose parsed
 * result is returned.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

internal val getResourceDetailByResId: (String, CommonParameters) -> ShareResourcesDetailResponse? = {
        resourcesId,
        commonParameters ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .getResourceDetailByResId(resourcesId)
        .execute()
    ResponseParser.parse(response)
}
