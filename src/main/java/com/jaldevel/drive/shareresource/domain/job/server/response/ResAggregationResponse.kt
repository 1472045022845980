/*
 * Carries a nullable list of ResAggregationType groups and flattens it into a Parcel and back.
 * writeToParcel writes a presence flag (0 for null, 1 otherwise), then the count, then each group
 * through its own writeToParcel. CREATOR reads the same sequence in the same order and hands each
 * element to ResAggregationType.CREATOR.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ResAggregationResponse(
    @SerializedName("data")
    val data: List<ResAggregationType>?,
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val list = data
        if (list == null) {
            // Zero marks a null list, so the reader can tell null apart from an empty list, which
            // is written as 1 followed by a count of 0.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (type in list) {
                type.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResAggregationResponse> {
            override fun createFromParcel(parcel: Parcel): ResAggregationResponse {
                val list = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // Preallocates the count read from the parcel; a list of three groups is read
                    // as 1, 3, then three group records.
                    val items = ArrayList<ResAggregationType>(size)
                    for (i in 0 until size) {
                        items.add(ResAggregationType.CREATOR.createFromParcel(parcel))
                    }
                    items
                }
                return ResAggregationResponse(list)
            }

            override fun newArray(size: Int): Array<ResAggregationResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

}
