/*
 * Wraps an optional RichResCycleTagData as the data field of a server response and makes it
 * Parcelable. A presence int is written first, and when it is 1 the data's country, tags, channels
 * and labels follow inline. The constructor must therefore read that int before handing the same
 * parcel to RichResCycleTagData.CREATOR.
 */
package com.cyviren.compass.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class RichResCycleTagResponse(
    @SerializedName("data") val data: RichResCycleTagData?
) : Response(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RichResCycleTagResponse> = object : Parcelable.Creator<RichResCycleTagResponse> {
            override fun createFromParcel(source: Parcel): RichResCycleTagResponse {
                return RichResCycleTagResponse(source)
            }

            override fun newArray(size: Int): Array<RichResCycleTagResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else RichResCycleTagData.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            data.writeToParcel(dest, flags)
        }
    }
}
