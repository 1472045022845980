/*
 * Loads the cycle tags for one country under the "/resource/" base path, which lacks the "/api"
 * prefix the other fetches use, through one blocking call whose parsed result is returned.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ResCycleTagResponse

internal val getResCycleTagsServer: (CommonParameters, String) -> ResCycleTagResponse? = {
        commonParameters,
        country ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/resource/", IApi::class.java)
        .getResCycleTags(country)
        .execute()
    ResponseParser.parse(response)
}
