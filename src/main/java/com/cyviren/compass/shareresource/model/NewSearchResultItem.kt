/*
 * Represents one row of a search result list, where type selects which nullable payload applies: a
 * personal CloudFile, a shared resource, a seed or a title section. Ad rows carry no payload at
 * all. The is* properties only compare type with the companion constants. Parcelling writes the
 * CloudFile through writeParcelable, then three flag-prefixed optional payloads, then type, and
 * NewSearchResultItemCreator reads them back in exactly that order.
 */
package com.cyviren.compass.shareresource.model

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
    val isPersonFile: Boolean
        get() = type == TYPE_PERSON_FILE

    val isShareResource: Boolean
        get() = type == TYPE_SHARE_RESOURCE

    val isTitleSectionType: Boolean
        get() = type == TYPE_TITLE_SECTION

    val isAd: Boolean
        get() = type == TYPE_AD

    val isTab: Boolean
        get() = type == TYPE_TAB

    companion object {
        const val TYPE_PERSON_FILE = 0
        const val TYPE_SHARE_RESOURCE = 1
        const val TYPE_TITLE_SECTION = 3
        const val TYPE_AD = 5
        /**
         * Because this constant is private, outside code can test for tab rows only through isTab.
         */
        private const val TYPE_TAB = 6

        /**
         * All four payloads are null and type is 5, so of the is* checks only isAd is true for
         * this row.
         */
        fun createAdItem(): NewSearchResultItem {
            return NewSearchResultItem(null, null, null, null, TYPE_AD)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NewSearchResultItem> = NewSearchResultItemCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the class and handles null itself, so unlike the fields below
        // personFile needs no separate presence flag.
        parcel.writeParcelable(personFile, flags)
        if (shareResource == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            shareResource?.writeToParcel(parcel, flags)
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
        // type is written last, so its slot depends on which flags above were 1, and the reader
        // must consume every payload before reading it.
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    class NewSearchResultItemCreator : Parcelable.Creator<NewSearchResultItem> {
        override fun createFromParcel(parcel: Parcel): NewSearchResultItem {
            // The class loader of this class is used to resolve the CloudFile class named in the
            // parcel.
            val personFile = parcel.readParcelable<CloudFile>(NewSearchResultItem::class.java.classLoader)
            val shareResource = if (parcel.readInt() == 0) {
                null
            } else {
                ShareResourceDataItem.CREATOR.createFromParcel(parcel)
            }
            val seedBean = if (parcel.readInt() == 0) {
                null
            } else {
                SearchResultSeed.CREATOR.createFromParcel(parcel)
            }
            val section = if (parcel.readInt() == 0) {
                null
            } else {
                TitleSection.CREATOR.createFromParcel(parcel)
            }
            val type = parcel.readInt()
            return NewSearchResultItem(personFile, shareResource, seedBean, section, type)
        }

        override fun newArray(size: Int): Array<NewSearchResultItem?> {
            return arrayOfNulls<NewSearchResultItem>(size)
        }
    }
}
