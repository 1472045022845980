/*
 * Loads the hot search words with one blocking call under "/api/resconsume/", needs nothing beyond
 * CommonParameters, and returns the ResponseParser result, which the type allows to be null.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.model.HotSearchWordResponse

internal val getHotSearchWords: (CommonParameters) -> HotSearchWordResponse? = { commonParameters ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .getHotSearchWords()
        .execute()
    ResponseParser.parse(response)
}
