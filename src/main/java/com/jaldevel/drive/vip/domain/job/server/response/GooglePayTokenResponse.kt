/*
 * Holds the purchase token, the consume flag and the server order number that the server returns
 * for a purchase. Gson parses it from JSON, and it is parceled in the order purchaseToken,
 * needConsume, serverOrderId.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GooglePayTokenResponse(
    @SerializedName("purchase_token")
    val purchaseToken: String,
    @SerializedName("need_consume")
    val needConsume: Boolean,
    @SerializedName("server_order_no")
    val serverOrderId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(purchaseToken)
        // The Boolean is stored as the Int 1 or 0; createFromParcel treats any non-zero value as
        // true.
        parcel.writeInt(if (needConsume) 1 else 0)
        parcel.writeString(serverOrderId)
    }

    companion object CREATOR : Parcelable.Creator<GooglePayTokenResponse> {
        override fun createFromParcel(parcel: Parcel): GooglePayTokenResponse {
            return GooglePayTokenResponse(parcel.readString()!!, parcel.readInt() != 0, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<GooglePayTokenResponse?> {
            return arrayOfNulls(size)
        }
    }

}
