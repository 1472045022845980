/*
 * Loads a ShareResourcesDetailResponse under "/api/resource/" through getResourceDetailByShareId,
 * passing the resourcesId argument straight through, with one blocking call whose parsed, nullable
 * result is returned.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesDetailResponse

internal val getResourceDetailByShareId: (String, CommonParameters) -> ShareResourcesDetailResponse? = {
        resourcesId,
        commonParameters ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resource/", IApi::class.java)
        .getResourceDetailByShareId(resourcesId)
        .execute()
    ResponseParser.parse(response)
}
