/*
 * Paged list reply: total, cur_page and cur_count are non-null Ints, while the "list" of items may
 * be null.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class DetailData(
    @SerializedName("total")
    val total: Int,
    @SerializedName("cur_page")
    val curPage: Int,
    @SerializedName("cur_count")
    val curCount: Int,
    @SerializedName("list")
    val list: ArrayList<ShareResourceDataItem>?
) : Parcelable
