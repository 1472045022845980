/*
 * Carries the server's reply to an order creation, with `order_no` mapped into `serverOrderId` and
 * `uk` kept as is. It is Parcelable so it can be passed through a Parcel.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreateOrderResponse(
    @SerializedName("order_no")
    val serverOrderId: String,
    @SerializedName("uk")
    val uk: String
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CreateOrderResponse> {
            // Reads the two strings in the same order `writeToParcel` writes them. The `!!` calls
            // rely on both written values being non-null.
            override fun createFromParcel(parcel: Parcel): CreateOrderResponse {
                return CreateOrderResponse(
                    serverOrderId = parcel.readString()!!,
                    uk = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<CreateOrderResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serverOrderId)
        parcel.writeString(uk)
    }
}
