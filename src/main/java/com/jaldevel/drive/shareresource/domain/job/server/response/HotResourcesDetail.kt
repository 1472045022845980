/*
 * Holds the "movie" list of hot share-resource items, which is nullable and parcelable so it can
 * travel between screens.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcelable

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
class HotResourcesDetail(
    @SerializedName("movie")
    val movie: List<ShareResourceDataItem>?
) : Parcelable
