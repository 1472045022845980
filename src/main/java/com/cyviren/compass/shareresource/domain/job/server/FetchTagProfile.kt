/*
 * Fetches one page of a tag profile under "/api/resconsume/" with a single blocking call and
 * returns the parsed, nullable TagProfileResponse.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.model.TagProfileResponse

/**
 * tagType and adult are plain Ints forwarded as given, like the other arguments, in the order the
 * lambda receives them.
 */
internal val getTagProfile: (CommonParameters, Int, Int, String, Int, String, Int) -> TagProfileResponse? = {
        commonParameters,
        page,
        pageSize,
        profileTag,
        tagType,
        resId,
        adult ->
    val response = RetrofitApiFactory.instance.create(commonParameters, "/api/resconsume/", IApi::class.java)
        .getTagProfile(page, pageSize, profileTag, tagType, resId, adult)
        .execute()
    ResponseParser.parse(response)
}
