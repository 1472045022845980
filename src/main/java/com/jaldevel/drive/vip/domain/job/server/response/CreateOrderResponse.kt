/*
 * Carries the order number and uk value that Gson parses from an order-creation JSON reply, and
 * parcels them so they can pass between Android components; the creator must read the fields in
 * the order writeToParcel writes them.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreateOrderResponse(
    @SerializedName("order_no")
    val serverOrderId: String,
    @SerializedName("uk")
    val uk: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serverOrderId)
        parcel.writeString(uk)
    }

    companion object CREATOR : Parcelable.Creator<CreateOrderResponse> {
        override fun createFromParcel(parcel: Parcel): CreateOrderResponse {
            // Reads serverOrderId first, then uk; each !! throws if a null string was parceled.
            return CreateOrderResponse(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CreateOrderResponse?> {
            return arrayOfNulls(size)
        }
    }

}
