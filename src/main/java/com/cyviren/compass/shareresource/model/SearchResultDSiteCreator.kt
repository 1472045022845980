/*
 * Reads a SearchResultDSite back field by field in the order writeToParcel used; a null string
 * makes the !! throw, and a nonzero flag triggers reading a ShareThumbs.
 */
package com.cyviren.compass.shareresource.model

import android.os.Parcel
import android.os.Parcelable

object SearchResultDSiteCreator : Parcelable.Creator<SearchResultDSite> {
    override fun createFromParcel(source: Parcel): SearchResultDSite {
        return SearchResultDSite(
            duration = source.readLong(),
            name = source.readString()!!,
            resUrl = source.readString()!!,
            thumbnail = if (source.readInt() != 0) ShareResourceDataItem.ShareThumbs.CREATOR.createFromParcel(source) else null
        )
    }

    override fun newArray(size: Int): Array<SearchResultDSite?> {
        return arrayOfNulls(size)
    }
}
