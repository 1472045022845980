/*
 * Deprecated wrapper whose parcel form is a single int flag, followed by the ResCycleTagData
 * fields written inline. The flag is 0 when data is null and 1 when it is present.
 * createFromParcel checks the flag before delegating, so nothing past the flag is read when data
 * was null.
 */
package com.jaldevel.drive.shareresource.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

@Deprecated(message = "Use RichResCycleTagResponse instead.")
class ResCycleTagResponse(
    @SerializedName("data")
    val data: ResCycleTagData?
) : Response(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val value = data
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResCycleTagResponse> {
            override fun createFromParcel(parcel: Parcel): ResCycleTagResponse {
                return ResCycleTagResponse(
                    if (parcel.readInt() == 0) null else ResCycleTagData.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ResCycleTagResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
