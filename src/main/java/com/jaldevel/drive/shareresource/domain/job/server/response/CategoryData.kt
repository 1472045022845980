/*
 * Wraps the "list" array of share-resource categories, kept as a nullable ArrayList so that Gson
 * can parse it and it can be parcelled.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.dynamic.business.db.shareresource.model.ShareResourceCategory
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class CategoryData(
    @SerializedName("list")
    val list: ArrayList<ShareResourceCategory>?
) : Parcelable
