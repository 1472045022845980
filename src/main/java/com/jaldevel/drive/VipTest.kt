/*
 * Carries a test purchase payload with an auto-renew flag and two product IDs, serialized by Gson
 * under its SerializedName keys and passed through a Parcel. writeToParcel and createFromParcel
 * must use the same field order.
 */
package com.jaldevel.drive

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

internal class VipTest(
    @SerializedName("isAutoRenew")
    val isAutoRenew: Boolean,
    @SerializedName("productId")
    val serverProductId: String,
    @SerializedName("googleProductId")
    val googleProductId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Boolean is written as 1 or 0, followed by the two strings in constructor order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isAutoRenew) 1 else 0)
        parcel.writeString(serverProductId)
        parcel.writeString(googleProductId)
    }

    class ParcelCreator : Parcelable.Creator<VipTest> {
        /**
         * Reads in write order, with nonzero meaning true. The !! throws if a string slot reads
         * back as null.
         */
        override fun createFromParcel(parcel: Parcel): VipTest {
            return VipTest(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<VipTest?> {
            return arrayOfNulls(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VipTest> = ParcelCreator()
    }

}
