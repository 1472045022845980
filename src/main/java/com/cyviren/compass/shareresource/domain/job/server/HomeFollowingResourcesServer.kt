/*
 * Loads the home feed's hot resources using fixed arguments. Only CommonParameters comes from the
 * caller. The region id and session token are read from ServerSettings on each call, and the order
 * is always HotOrderType.PLAYS_PV.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.server.HotOrderType
import com.cyviren.compass.server.ServerSettings
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

internal object HomeFollowingResourcesServer : Function1<CommonParameters, ShareResourcesResponse?> {
    override fun invoke(commonParameters: CommonParameters): ShareResourcesResponse? {
        // The literals 9 and 1 sit in the slots that HotResourcesServer fills with pageSize and
        // page, so every call asks for the same page and size. Unlike HotResourcesServer, this
        // call also passes sessionToken by name.
        return ResponseParser.parse<ShareResourcesResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).hotResources(
                ServerSettings.regionId(),
                9,
                1,
                HotOrderType.PLAYS_PV.hotOrderType,
                sessionToken = ServerSettings.sessionToken()
            ).execute()
        )
    }
}

internal val homeFollowingResourcesServer = HomeFollowingResourcesServer
