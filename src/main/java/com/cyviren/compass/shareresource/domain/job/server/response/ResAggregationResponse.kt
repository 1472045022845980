/*
 * Holds the aggregated resource groups from the "data" key in a Response subclass that can be
 * parceled. The list goes into the Parcel as a 0/1 flag, a size, then each ResAggregationType's
 * fields inline, and createFromParcel reads them back in that order.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 资源聚合
 */
class ResAggregationResponse(
    @SerializedName("data")
    val data: List<ResAggregationType>?
) : Response(), Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(data.size)
            data.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
    companion object CREATOR : Parcelable.Creator<ResAggregationResponse> {
        override fun createFromParcel(parcel: Parcel): ResAggregationResponse {
            return ResAggregationResponse(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The size read here fixes how many ResAggregationType records follow; a list
                    // of 3 was written as 1, 3 and three inline records, and an empty list reads
                    // back as an empty ArrayList.
                    val dataSize = parcel.readInt()
                    ArrayList<ResAggregationType>(dataSize).apply {
                        for (i in 0 until dataSize) {
                            add(
                                ResAggregationType.CREATOR.createFromParcel(parcel)
                            )
                        }
                    }
                }
            )
        }
        override fun newArray(size: Int): Array<ResAggregationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
