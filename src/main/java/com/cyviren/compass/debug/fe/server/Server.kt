/*
 * Builds a function that fetches the host list from a fixed CDN base URL and returns the parsed
 * response, exposed only through getFEHostConfig.
 */
package com.cyviren.compass.debug.fe.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory as ApiFactory
import com.cyviren.compass.response.ApiResponse

/**
 * execute() blocks the calling thread, so run this off the main thread.
 */
private val feHostConfig: (parameters: CommonParameters) -> ApiResponse<List<String>>? = { parameters ->
    ResponseParser.request(
        ApiFactory.create(
            parameters, "https://static-cdn.example",
            ITaskApi::class.java
        ).fetchHosts().execute()
    ) as ApiResponse<List<String>>?
}

fun getFEHostConfig() = feHostConfig
