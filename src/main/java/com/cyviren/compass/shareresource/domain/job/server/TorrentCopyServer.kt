package com.cyviren.compass.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.shareresource.domain.job.server.response.TorrentCopyResponse

/**
 * 离线下载转存
 */
internal val torrentCopyServer by nullableServer { fsId: String, toPath: String, commonParameters: CommonParameters ->
    RetrofitApiFactory.instance.create(commonParameters , "/api/torrent/", IApi::class.java)
        .torrentCopy(fsId = fsId, toPath = toPath)
        .execute()
        .parse<TorrentCopyResponse>()
}
