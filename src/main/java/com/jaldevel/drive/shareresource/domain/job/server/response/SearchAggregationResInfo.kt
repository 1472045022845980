/*
 * Holds one page of aggregated search results, whose JSON keys map onto the fields through Gson's
 * serialized names, and flattens it into an Android Parcel and back. Each nullable Int is written
 * as a presence int, 0 for null or 1 for present, followed by its value. The result list is
 * written as a presence int, a count and then each item in turn. The Creator must read in exactly
 * the field order that writeToParcel writes, since the parcel carries no field names.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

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
    val hasMore: Int? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: from = 20 writes the ints 1 then 20, while from = null writes only 0, so the
        // reader must not read a value after a 0.
        if (from == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(from)
        }
        if (detail == null) {
            parcel.writeInt(0)
        } else {
            // An empty list writes 1 then 0, which reads back as an empty list rather than null; a
            // list of two items writes 1, 2 and then both item payloads.
            parcel.writeInt(1)
            parcel.writeInt(detail.size)
            detail.forEach { item ->
                item.writeToParcel(parcel, flags)
            }
        }
        if (total == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(total)
        }
        if (rank == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(rank)
        }
        if (hasMore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(hasMore)
        }
    }

    class Creator : Parcelable.Creator<SearchAggregationResInfo> {
        override fun createFromParcel(source: Parcel): SearchAggregationResInfo {
            // Kotlin evaluates these named arguments in the order written, so each readInt
            // consumes the parcel in the same sequence that writeToParcel produced.
            return SearchAggregationResInfo(
                from = if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                },
                detail = if (source.readInt() == 0) {
                    null
                } else {
                    (0 until source.readInt()).map {
                        ShareResourceDataItem.CREATOR.createFromParcel(source)
                    }
                },
                total = if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                },
                rank = if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                },
                hasMore = if (source.readInt() == 0) {
                    null
                } else {
                    source.readInt()
                }
            )
        }

        override fun newArray(size: Int): Array<SearchAggregationResInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchAggregationResInfo> = Creator()
    }
}
