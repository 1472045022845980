/*
 * Page of share-resource items from "detail" and "area_detail", with the total count and a page
 * token for fetching the next page.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable. Only hollyWoodDetail has a default, and detail is a var, so callers may
 * replace the item list.
 */
@Parcelize
class Detail(
    @SerializedName("detail")
    var detail: List<ShareResourceDataItem>?,
    @SerializedName("area_detail")
    val hollyWoodDetail: List<ShareResourceDataItem>? = null,
    @SerializedName("total")
    val totalNum: Int?,
    @SerializedName("page_token")
    val pageToken: String?,
) : Parcelable
