/*
 * Reports an action on a resource, identified by its short URL, to "/api/resconsume/" and returns
 * the parsed generic Response.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory

internal object ReportResourceAction : Function3<CommonParameters, String, String, Response?> {
    /**
     * Both strings are forwarded without any checks, so an empty actionType or shortUrl still
     * produces a request.
     */
    override fun invoke(commonParameters: CommonParameters, actionType: String, shortUrl: String): Response? {
        return ResponseParser.parse<Response>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).reportResourceAction(
                actionType, shortUrl
            ).execute()
        )
    }
}

internal val reportResourceAction = ReportResourceAction
