/*
 * Wraps the optional data payload parsed from the "data" JSON key and makes it parcelable.
 * writeToParcel writes a 1/0 presence flag and, when the payload exists, has it write its own
 * fields inline right after the flag. CREATOR reads the flag and, on a nonzero value, passes the
 * same parcel to ResMatchByUrlResponseData.CREATOR, so the two classes' formats are nested.
 */
package com.jaldevel.drive.network.search.component.server.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ResMatchByUrlResponse(
    @SerializedName("data")
    val data: ResMatchByUrlResponseData?
) : Response(), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null payload is written as a single 0, with nothing after it.
        if (data == null) {
            out.writeInt(0)
        }else {
            out.writeInt(1)
            data.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResMatchByUrlResponse> = object : Parcelable.Creator<ResMatchByUrlResponse> {
            override fun createFromParcel(parcel: Parcel): ResMatchByUrlResponse {
                return ResMatchByUrlResponse(
                    if (parcel.readInt() == 0){
                        null
                    }else {
                        // Reads from the current parcel position because the payload was written
                        // inline, without any class name.
                        ResMatchByUrlResponseData.CREATOR.createFromParcel(parcel)
                    }
                )
            }

            override fun newArray(size: Int): Array<ResMatchByUrlResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
