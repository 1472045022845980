package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories

/**
 * 点赞or反点赞 分享资源
 */
val likeShareResourceServer: (Long, Int, CommonParameters) -> Response =
    { rid, type, commonParameters ->
        ApiFactories.create(
            commonParameters,
            "/api/resconsume/",
            IApi::class.java
        )
            .likeShareResource(rid.toString(), type)
            .execute()
            .unwrap()
    }
