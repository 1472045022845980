/*
 * Carries the "list" array of search hot words as a nullable ArrayList, which keeps the list
 * mutable and parcelable for callers.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceSearchHotWord
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class HotWordsDetailData(
    @SerializedName("list")
    val list: ArrayList<ShareResourceSearchHotWord>?
) : Parcelable
