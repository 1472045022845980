package com.jaldevel.drive.shareresource.domain.job.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.toNetworkResponse
import com.jaldevel.drive.network.request.NetworkRequests
import com.jaldevel.drive.shareresource.domain.job.server.response.TorrentCopyResponse

import okhttp3.ResponseBody

/**
 * Seven positional strings in order uk, shareId, fid, sign, timeStamp, adToken, path; swapping two
 * still compiles.
 */
val shareStreamingServer: (
    String,
    String,
    String,
    String,
    String,
    String,
    String,
    CommonParameters
) -> Response = { uk, shareId, fid, sign, timeStamp, adToken, path, commonParameters ->
    NetworkRequests.create(commonParameters, "/share/", IApi::class.java).run {
        // execute() runs the request synchronously, so this must not run on the main thread.
        streaming(uk, shareId, fid, sign, timeStamp, adToken, path).execute()
    }.toNetworkResponse()
}

val torrentCopyServer: (
    String,
    String,
    CommonParameters
) -> TorrentCopyResponse? = { fsId, toPath, commonParameters ->
    NetworkRequests.create(commonParameters, "/api/torrent/", IApi::class.java).run {
        // Same blocking call; the result type is TorrentCopyResponse, parsed under
        // "/api/torrent/".
        torrentCopy(fsId, toPath).execute()
    }.toNetworkResponse()
}

/**
 * Returns the raw Retrofit response with no toNetworkResponse mapping, so the caller checks status
 * and owns the body.
 */
val videoPlayDirectLinkServer: (
    String,
    CommonParameters
) -> retrofit2.Response<ResponseBody> = { url, commonParameters ->
    NetworkRequests.create(commonParameters, "/api/resconsume/", IApi::class.java).run {
        getVideoPlayDirectLink(url).execute()
    }
}
