/*
 * Exposes a function that fetches the image tag configuration synchronously. On each call it
 * builds an IApi under "/aipic/tags/" with the given common parameters and blocks on Call.execute.
 * It then returns ResponseParser's result, which may be null.
 */
@file:JvmName("ServerKt")

package com.cyviren.compass.cloudimage.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.cloudimage.tag.domain.job.server.response.ImageTagConfigResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.response.ListResponse

private val tagConfigServer: (CommonParameters) -> ListResponse<ImageTagConfigResponse>? = { commonParams ->
    val api = RetrofitApiFactory.instance
        .create(commonParams, "/aipic/tags/", IApi::class.java)
    val execute = api.getTagConfig().execute()
    ResponseParser.parse(execute)
}

fun getTagConfigServer(): (CommonParameters) -> ListResponse<ImageTagConfigResponse>? = tagConfigServer
