/*
 * Requests a video play link from the "/api/resconsume/" base path synchronously.
 */
package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.network.request.RetrofitApiFactory

/**
 * 视频在线播放链接
 */
internal val videoPlayDirectLinkServer by httpServer{
    // The lambda yields the executed response without parse, unlike the other servers.
    url:String,
    commonParameters: CommonParameters ->
      RetrofitApiFactory.instance.create(commonParameters,
          "/api/resconsume/", IApi::class.java)
          .getVideoPlayDirectLink(url)
          .execute()
}
