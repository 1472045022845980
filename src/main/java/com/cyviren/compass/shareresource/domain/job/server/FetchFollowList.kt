/*
 * Fetches one page of the follow list from the "/api/resconsume/" base path and returns what
 * ResponseParser yields.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.model.FollowListResponse

/**
 * execute() blocks the calling thread, and any IOException it throws is not caught here.
 */
internal val getFollowList: (CommonParameters, Int, Int, String) -> FollowListResponse? = {
        commonParameters,
        page,
        pageSize,
        listType ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .getFollowList(page, pageSize, listType)
        .execute()
    ResponseParser.parse(response)
}
