/*
 * Describes one product entry from the server: two id strings, an Int auto-renew flag, a ratio and
 * a discount percent. It is Parcelable so ProductIdListResponse can write each entry into its own
 * parcel and read it back.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProductIdResponse(
    @SerializedName(value = "google_product_id")
    val googleProductId: String,
    @SerializedName(value = "product_id")
    val productId: String,
    @SerializedName(value = "can_auto_renew")
    val canAutoRenew: Int,
    @SerializedName(value = "ratio")
    val ratio: Double = 2.0,
    @SerializedName(value = "discount_percent")
    var discountPercent: Int = 0,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is string, string, int, double, int, and readFromParcel reads the values in this
     * same order; any change must be made on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(googleProductId)
        dest.writeString(productId)
        dest.writeInt(canAutoRenew)
        dest.writeDouble(ratio)
        dest.writeInt(discountPercent)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductIdResponse> = ProductIdResponseCreator()
    }

    class ProductIdResponseCreator : Parcelable.Creator<ProductIdResponse> {
        override fun createFromParcel(source: Parcel): ProductIdResponse = source.readFromParcel()
        override fun newArray(size: Int): Array<ProductIdResponse?> = arrayOfNulls(size)

        /**
         * The !! assertions throw if either id string reads back as null, since both constructor
         * fields are non-null Strings.
         */
        private fun Parcel.readFromParcel(): ProductIdResponse {
            return ProductIdResponse(
                readString()!!, readString()!!, readInt(), readDouble(), readInt()
            )
        }
    }
}
