/*
 * Holds a product's store id, server id, auto-renew flag, ratio and discount percent, filled from
 * JSON through the Gson field names and passed between Android components as a Parcelable. The
 * parcel constructor reads the five values back in exactly the order writeToParcel writes them,
 * and CREATOR is the entry point the platform uses to rebuild instances.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductIdResponse(
    @SerializedName("google_product_id")
    val googleProductId: String,
    @SerializedName("product_id")
    val productId: String,
    /** 是否支持自动续费 */
    @SerializedName("can_auto_renew")
    val canAutoRenew: Int,
    /** 加速包比例 */
    @SerializedName("ratio")
    val ratio: Double = 2.0,
    /** 折扣百分比 */
    @SerializedName("discount_percent")
    var discountPercent: Int = 0,
) : Parcelable {

    /**
     * Read order must match writeToParcel; the !! on both ids throws if either was written as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(googleProductId)
        parcel.writeString(productId)
        parcel.writeInt(canAutoRenew)
        parcel.writeDouble(ratio)
        parcel.writeInt(discountPercent)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ProductIdResponse> {
        override fun createFromParcel(parcel: Parcel): ProductIdResponse {
            return ProductIdResponse(parcel)
        }

        override fun newArray(size: Int): Array<ProductIdResponse?> {
            return arrayOfNulls(size)
        }
    }

}
