/*
 * Holds a nullable list of ShareResourceDataItem plus a non-null total. It writes them to a Parcel
 * in this order: presence int, item count and items for detail, then total as a bare int. Total
 * has no presence flag because its type is a non-null Int. With no SerializedName annotations,
 * Gson matches the JSON keys to the field names detail and total.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class SearchRecommendSiteVideosData(
    val detail: List<ShareResourceDataItem>?,
    val total: Int,
) : Parcelable {
    /**
     * As an example, two items with total 7 are read as 1, 2, item, item, 7. A null detail with
     * total 0 is read as 0, 0.
     */
    private constructor(src: Parcel) : this(
        detail = src.run {
            if (readInt() == 0) null else {
                // Items are written back to back without a per-item null marker
                val size = readInt()
                val items = ArrayList<ShareResourceDataItem>(size)
                repeat(size) {
                    items.add(ShareResourceDataItem.CREATOR.createFromParcel(this))
                }
                items
            }
        },
        total = src.run { readInt() }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(detail.size)
            detail.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        // Total is written after the whole list, so the reader reaches it only once every item has
        // been consumed.
        dest.writeInt(total)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchRecommendSiteVideosData> =
            object : Parcelable.Creator<SearchRecommendSiteVideosData> {
                override fun createFromParcel(source: Parcel): SearchRecommendSiteVideosData {
                    return SearchRecommendSiteVideosData(source)
                }

                override fun newArray(size: Int): Array<SearchRecommendSiteVideosData?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
