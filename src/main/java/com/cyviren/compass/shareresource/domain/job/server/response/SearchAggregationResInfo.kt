/*
 * Holds one page of aggregated search results that Gson parses from JSON, and lets it travel
 * through an Android Parcel. Each nullable field is written as a presence int, 0 for null or 1 for
 * present, with the value after it when present. The private Parcel constructor reads the fields
 * back in the same order as writeToParcel writes them: from, detail, total, rank, hasMore.
 * Changing that order on only one side would shift every later read onto the wrong field.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class SearchAggregationResInfo(
    @SerializedName("from")
    val from: Int? = null,
    @SerializedName("res_result")
    val detail: List<ShareResourceDataItem>? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("rank")
    val rank: Int? = null,
    @SerializedName("has_more")
    val hasMore: Int? = null,
) : Parcelable {
    /**
     * The reads follow writeToParcel's order exactly. For example, from = 20 and detail = null are
     * written as the ints 1, 20, 0, so from reads back as 20 and detail as null.
     */
    private constructor(src: Parcel) : this(
        from = src.run { if (readInt() == 0) null else readInt() },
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
        total = src.run { if (readInt() == 0) null else readInt() },
        rank = src.run { if (readInt() == 0) null else readInt() },
        hasMore = src.run { if (readInt() == 0) null else readInt() },
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (from == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(from)
        }
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The count goes before the items so the reader knows how many ShareResourceDataItem
            // records to pull through its CREATOR. An empty list writes 1 then 0 and reads back as
            // an empty list, not as null.
            dest.writeInt(detail.size)
            detail.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (total == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(total)
        }
        if (rank == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(rank)
        }
        if (hasMore == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(hasMore)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResInfo> =
            object : Parcelable.Creator<SearchAggregationResInfo> {
                override fun createFromParcel(source: Parcel): SearchAggregationResInfo {
                    return SearchAggregationResInfo(source)
                }

                override fun newArray(size: Int): Array<SearchAggregationResInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
