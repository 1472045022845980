/*
 * Models one row of a search result list. Its type number picks which of the nullable payloads the
 * row stands for: a personal cloud file, a share resource, a seed or a title section. The row is
 * both Parcelable and Serializable. In the parcel, each custom payload is preceded by a 0/1
 * presence flag and the type is written last; the creator reads them back in the same order.
 */
package com.jaldevel.drive.shareresource.model

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import java.io.Serializable

data class NewSearchResultItem(
    val personFile: CloudFile?,
    var shareResource: ShareResourceDataItem?,
    val seedBean: SearchResultSeed?,
    val section: TitleSection?,
    val type: Int
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The cloud file goes through writeParcelable, which records its class, so the reader
        // needs a class loader to rebuild it.
        parcel.writeParcelable(this.personFile, flags)
        if (shareResource == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareResource!!.writeToParcel(parcel, flags)
        }
        if (seedBean == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            seedBean.writeToParcel(parcel, flags)
        }
        if (section == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            section.writeToParcel(parcel, flags)
        }
        // The type comes last, after all three optional payloads, to match the final readInt in
        // createFromParcel.
        parcel.writeInt(type)
    }

    fun isShareResource() = type == TYPE_SHARE_RESOURCE

    fun isPersonFile() = type == TYPE_PERSON

    fun isAd() = type == TYPE_AD

    fun isTab() = type == TYPE_TAB

    val isTitleSectionType: Boolean
        get() = (type == TITLE_SECTION)

    companion object {
        // These are the row type codes matched by the is* checks. For example, type 5 makes isAd()
        // true and every other check false.
        const val TYPE_PERSON: Int = 0
        const val TYPE_SHARE_RESOURCE: Int = 1
        const val TYPE_AD: Int = 5

        const val TYPE_TAB: Int = 6
        const val TITLE_SECTION: Int = 3

        @JvmField
        val CREATOR: Parcelable.Creator<NewSearchResultItem> = object : Parcelable.Creator<NewSearchResultItem> {
            override fun createFromParcel(parcel: Parcel): NewSearchResultItem = NewSearchResultItem(
                parcel.readParcelable<CloudFile?>(NewSearchResultItem::class.java.getClassLoader()),
                if (parcel.readInt() == 0) null else ShareResourceDataItem.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else SearchResultSeed.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else TitleSection.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<NewSearchResultItem?> = arrayOfNulls(size)
        }

        // 搜索结果的广告数据
        fun createAdItem() = NewSearchResultItem(null, null, null, null, TYPE_AD)
    }
}
