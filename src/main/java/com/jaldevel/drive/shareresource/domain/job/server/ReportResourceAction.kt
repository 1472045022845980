package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.unwrap
import com.jaldevel.drive.network.request.ApiFactories

/**
 * 统计用户行为：如取消点踩等
 */
val reportResourceAction: (CommonParameters, String, String) -> Response =
    { commonParameters, actionType, shortUrl ->
        ApiFactories.create(
            commonParameters,
            "/api/resconsume/",
            IApi::class.java
        ).reportResourceAction(actionType, shortUrl)
            .execute()
            .unwrap()
    }
