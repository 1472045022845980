/*
 * Loads the rich form of the per-country cycle tags from the same "/resource/" base path as
 * getResCycleTagsServer, returning a RichResCycleTagResponse parsed from one blocking call.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.RichResCycleTagResponse

internal val getRichResCycleTagsServer: (CommonParameters, String) -> RichResCycleTagResponse? = {
        commonParameters,
        country ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/resource/", IApi::class.java)
        .getRichResCycleTags(country)
        .execute()
    ResponseParser.parse(response)
}
