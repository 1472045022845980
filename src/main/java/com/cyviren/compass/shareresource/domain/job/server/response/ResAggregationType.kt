/*
 * Holds one aggregation group from the server: a nullable page of ShareResourceDataItem entries
 * with its strategy type id, total, weight and page token. It is filled from JSON through the Gson
 * field names and passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must stay in step, because each field is read back by position in the order
 * it was written.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

class ResAggregationType(
    @SerializedName("list") val list: List<ShareResourceDataItem>?,
    @SerializedName("strategy_type_id") val typeId: Long,
    @SerializedName("total") val total: Int,
    @SerializedName("weight") val weight: Int,
    @SerializedName("page_token") val pageToken: String
) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ResAggregationType> = object : Parcelable.Creator<ResAggregationType> {
            override fun createFromParcel(source: Parcel) = ResAggregationType(source)

            override fun newArray(size: Int): Array<ResAggregationType?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads the layout that writeToParcel produces. A 0/1 presence int comes first, and the count
     * and items follow only after a 1, so a null list stays null and an empty one comes back as an
     * empty ArrayList.
     */
    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else {
            val size = parcel.readInt()
            ArrayList<ShareResourceDataItem>(size).apply {
                repeat(size) { add(ShareResourceDataItem.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun describeContents(): Int = 0

    /**
     * The list is written as a flag, then its size, then each item inline, so for two items the
     * parcel holds 1, 2, item, item before typeId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        if (list == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(list.size)
            for (item in list) {
                item.writeToParcel(dest, flags)
            }
        }
        writeLong(typeId)
        writeInt(total)
        writeInt(weight)
        writeString(pageToken)
    }
}
