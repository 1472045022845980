/*
 * Wraps one search hit that may carry a share resource, a site entry or a seed, plus a type tag,
 * and flattens it into a Parcel for SearchResultCreator to rebuild. Each payload is written as a 1
 * or 0 presence int followed by its own fields, and the type is written last as its enum name.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SearchResult(
    val shareResource: ShareResourceDataItem?,
    val dSiteBean: SearchResultDSite?,
    val seedBean: SearchResultSeed?,
    val type: SearchResultType
) : Parcelable, Serializable {

    companion object CREATOR : Parcelable.Creator<SearchResult> by SearchResultCreator

    /**
     * These three checks look only at the tag, not at whether the matching payload is non-null.
     */
    val isShareResource: Boolean
        get() = type == SearchResultType.SHARE_RESOURCE

    val isDSite: Boolean
        get() = type == SearchResultType.D_SITE

    val isSeed: Boolean
        get() = type == SearchResultType.SEED

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        shareResource?.let {
            dest.writeInt(1)
            shareResource.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }

        dSiteBean?.let {
            dest.writeInt(1)
            dSiteBean.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }

        seedBean?.let {
            dest.writeInt(1)
            seedBean.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }

        dest.writeString(type.name)
    }
}
