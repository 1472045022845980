/*
 * Loads hot words under "/api/resource/", not the "/api/resconsume/" path the search-word fetch
 * uses, through one blocking execute() whose parsed, possibly null result is returned.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesHotWordsResponse

internal val getHotWordsServer: (CommonParameters) -> ShareResourcesHotWordsResponse? = { commonParameters ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resource/", IApi::class.java)
        .getHotWords()
        .execute()
    ResponseParser.parse(response)
}
