/*
 * The Gson-mapped body of a diff call: the page's items, the next cursor, a has-more flag, and a
 * reset code that defaults to 0 (no reset). Errno comes from the Response base.
 */
package com.cyviren.compass.cloudimage.domain.job.server.response

import android.annotation.SuppressLint
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
class CloudImageDiffResponse(
    @SerializedName("has_more")
    val isHasMore: Boolean = false,
    @SerializedName("cursor")
    var cursor: String,
    @SerializedName("reset")
    var reset: Int = 0,
    @SerializedName("list")
    var imageList: Array<CloudImageResponse>?,
) : Response()
