/*
 * Wraps one search hit that may carry a share resource, a D_SITE item or a seed, tagged by a
 * SearchResultType, and moves it through a Parcel. writeToParcel writes a 1/0 presence flag before
 * each optional payload and then the type name. CREATOR reads these back in the same order, so the
 * two must change together.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SearchResult(
    val shareResource: ShareResourceDataItem?, // 转存资源
    val dSiteBean: SearchResultDSite?, // d 站视频
    val seedBean: SearchResultSeed?, // 种子文件
    val type: SearchResultType
) : Parcelable, Serializable {

    /**
     * Checks only the type tag; the matching payload field is not checked and may still be null.
     */
    fun isShareResource(): Boolean = type == SearchResultType.SHARE_RESOURCE

    fun isDSite(): Boolean = type == SearchResultType.D_SITE

    fun isSeed(): Boolean = type == SearchResultType.SEED

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A lone 0 marks a null payload, so a result holding only a seed writes 0, 0, 1, then the
        // seed fields, then "SEED".
        shareResource?.let {
            dest.writeInt(1)
            shareResource.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        dSiteBean?.let {
            dest.writeInt(1)
            dSiteBean.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        seedBean?.let {
            dest.writeInt(1)
            seedBean.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        // The type is stored by name, so renaming a constant makes valueOf throw when reading.
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(parcel: Parcel): SearchResult {
            return SearchResult(
                if (parcel.readInt() == 0) null else ShareResourceDataItem.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else SearchResultDSite.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else SearchResultSeed.createFromParcel(parcel),
                SearchResultType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<SearchResult?> {
            return arrayOfNulls(size)
        }
    }
}
