/*
 * Extends the base network Response with a nullable "data" field that holds the hot-resources
 * detail.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class HotResourcesResponse(
    @SerializedName("data")
    val data: HotResourcesDetail?
) : Response(), Parcelable
