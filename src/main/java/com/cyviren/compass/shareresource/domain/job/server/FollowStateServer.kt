package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.model.FollowStateDataResponse

/**
 * Follows (opt_type 1) or unfollows (opt_type 2) an uploader; blocks until the server answers.
 */
internal val changeFollowState: (CommonParameters, Long, Boolean) -> Response? =
    { commonParameters, resConsumeId, isFollowing ->
        ResponseParser.parse(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
                .changeFollowState(resConsumeId, if (isFollowing) 1 else 2)
                .execute()
        )
    }

internal val checkFollowState: (CommonParameters, Long) -> FollowStateDataResponse? =
    { commonParameters, resConsumeId ->
        ResponseParser.parse(
            RetrofitApiFactory.create(commonParameters, "/api/resconsume/", IApi::class.java)
                .checkFollowState(resConsumeId)
                .execute()
        )
    }
