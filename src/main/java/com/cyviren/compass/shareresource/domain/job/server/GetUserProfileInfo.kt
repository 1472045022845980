/*
 * Requests a page of one profile's resources from "/api/resconsume/". It passes page, page size,
 * profile id and profile type to IApi in that order, then parses the reply as a
 * ShareResourcesResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

internal object GetUserProfileInfo : Function5<CommonParameters, Int, Int, String, String, ShareResourcesResponse?> {
    override fun invoke(
        commonParameters: CommonParameters, 
        page: Int, 
        pageSize: Int, 
        profileId: String, 
        profileType: String
    ): ShareResourcesResponse? {
        // Retrofit's execute() blocks the calling thread until the HTTP exchange finishes, so this
        // invoke belongs on a background thread and not on Android's main thread.
        return ResponseParser.parse<ShareResourcesResponse>(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java).getUserProfileInfo(
                page, pageSize, profileId, profileType
            ).execute()
        )
    }
}

internal val getUserProfileInfo = GetUserProfileInfo
