/*
 * Wraps the optional TasksResult returned by a task query so it can cross Parcel boundaries.
 * writeToParcel writes a presence flag before the nested result, and CREATOR reads that flag
 * first, so both sides must keep the same order.
 */
package com.cyviren.compass.home.bonusbag.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

/**
 * 任务查询响应
 */
data class QueryTaskResponse(
    @SerializedName("data") val data: TasksResult?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 flag means no data; createFromParcel then builds the response with null and reads
        // nothing further.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<QueryTaskResponse> {
        override fun createFromParcel(parcel: Parcel): QueryTaskResponse {
            return QueryTaskResponse(
                if (parcel.readInt() == 0) null else TasksResult.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<QueryTaskResponse?> {
            return arrayOfNulls(size)
        }
    }
}
