/*
 * Holds one aggregation group: a nullable list of ShareResourceDataItem entries plus its strategy
 * type id, total, weight and page token. writeToParcel emits the list as a flag, a count and the
 * items, then typeId, total, weight and pageToken. createFromParcel must consume the values in
 * exactly that order, because a Parcel carries no field names.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.google.gson.annotations.SerializedName

class ResAggregationType(
    @SerializedName("list")
    val list: List<ShareResourceDataItem>?,

    @SerializedName("strategy_type_id")
    val typeId: Long,

    @SerializedName("total")
    val total: Int,

    @SerializedName("weight")
    val weight: Int,

    @SerializedName("page_token")
    val pageToken: String,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val items = list
        if (items == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            for (item in items) {
                item.writeToParcel(parcel, flags)
            }
        }
        // The scalar fields follow the list, so a new field has to be added at the same position
        // in both writeToParcel and createFromParcel.
        parcel.writeLong(typeId)
        parcel.writeInt(total)
        parcel.writeInt(weight)
        parcel.writeString(pageToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResAggregationType> {
            override fun createFromParcel(parcel: Parcel): ResAggregationType {
                val list = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val items = ArrayList<ShareResourceDataItem>(size)
                    for (i in 0 until size) {
                        items.add(ShareResourceDataItem.CREATOR.createFromParcel(parcel))
                    }
                    items
                }
                // Constructor arguments are evaluated left to right, which matches the write order
                // of typeId, total, weight and pageToken.
                return ResAggregationType(
                    list,
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<ResAggregationType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
