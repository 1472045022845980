package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesCategoryResponse
import com.cyviren.compass.shareresource.domain.job.server.response.ShareResourcesResponse

private const val DETAIL_FEED_COUNT = 12

/** Recommendations shown under a resource's detail page, one page of 12 items. */
internal val detailFeedListServer: String.(CommonParameters) -> ShareResourcesResponse? = { commonParameters ->
    ResponseParser.parse(
        RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
            .detailFeedList(this, DETAIL_FEED_COUNT)
            .execute()
    )
}

internal val feedBackShareResourceServer: (String, String, CommonParameters) -> Response? =
    { content, origin, commonParameters ->
        ResponseParser.parse(
            RetrofitApiFactory.create(commonParameters, "/api/resource/", IApi::class.java)
                .feedBackShareResource(content, origin)
                .execute()
        )
    }

internal val getCategoriesServer: (CommonParameters) -> ShareResourcesCategoryResponse? = { commonParameters ->
    ResponseParser.parse(
        RetrofitApiFactory.create(commonParameters, "/api/resource/", IApi::class.java)
            .getCategory()
            .execute()
    )
}
