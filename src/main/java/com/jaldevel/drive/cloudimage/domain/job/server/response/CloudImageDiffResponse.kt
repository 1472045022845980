/*
 * Maps the JSON keys has_more, cursor, reset and list onto fields of a Response subclass that
 * holds one page of an image diff.
 */
package com.jaldevel.drive.cloudimage.domain.job.server.response

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class CloudImageDiffResponse(
    @SerializedName("has_more")
    val isHasMore: Boolean = false,

    @SerializedName("cursor")
    var cursor: String,

    @SerializedName("reset")
    var reset: Int = 0,

    @SerializedName("list")
    var imageList: Array<DiffItem>?
) : Response()
