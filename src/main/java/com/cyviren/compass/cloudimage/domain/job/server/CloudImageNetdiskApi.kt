/*
 * Wraps the cloud image and video diff calls, each sending a paging cursor to its own endpoint
 * under the app's API base URL. Both methods share one path: they build the params, create a
 * CloudImageDiffParser labelled with the media kind, and run the request through
 * ApiRequestBuilder. The parser stores the received items locally and returns the next cursor
 * paired with a has-more flag. The credentials given to the constructor are passed on to the
 * parser, which uses them for database work.
 */
package com.cyviren.compass.cloudimage.domain.job.server

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.jaldevel.drive.base.network.BaseNetworkApi
import com.jaldevel.drive.kernel.architecture.net.NetParams
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.base.request.ApiRequestBuilder
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.cloudimage.domain.job.server.response.CloudImageDiffParser
import java.io.IOException
import org.json.JSONException

@Tag("CloudImageNetdiskApi")
class CloudImageNetdiskApi(bduss: String?, uid: String?) : BaseNetworkApi(bduss, uid) {

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun fetchImageDiff(context: Context, cursor: String?): Pair<String?, Boolean> {
        val url = AppConfig.apiBaseUrl() + "image/diff"
        val params = NetParams().apply {
            // A null or empty cursor is sent as the literal text "null", so the first page and a
            // restart after a reset ask for the same thing.
            put("cursor", if (TextUtils.isEmpty(cursor)) "null" else cursor)
        }
        // The "image" or "video" label selects which category the parser wipes on a full reset.
        val parser = CloudImageDiffParser("image", context, mBduss, mUid)
        return ApiRequestBuilder<Pair<String, Boolean>>().execute(request(url, params), parser) as Pair<String?, Boolean>
    }

    @Throws(RemoteException::class, IOException::class, JSONException::class)
    fun fetchVideoDiff(context: Context, cursor: String?): Pair<String?, Boolean> {
        val url = AppConfig.apiBaseUrl() + "video/diff"
        val params = NetParams().apply {
            put("cursor", if (TextUtils.isEmpty(cursor)) "null" else cursor)
        }
        val parser = CloudImageDiffParser("video", context, mBduss, mUid)
        return ApiRequestBuilder<Pair<String, Boolean>>().execute(request(url, params), parser) as Pair<String?, Boolean>
    }
}
