/*
 * Nullable "detail" wrapper around the hot-words data, parsed by Gson and parcelled with
 * Parcelize.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class HotWordsDetail(
    @SerializedName("detail")
    val detail: HotWordsDetailData?
) : Parcelable
