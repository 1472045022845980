/*
 * A server product record, read from JSON through Gson's SerializedName keys and made Parcelable
 * so it can be passed between Android components. updatePrice replaces the price and currency
 * fields with values from a ProductPrice, scales the prices by 100, derives a per-duration average
 * and then asks the attached coupon to refresh. writeToParcel and CREATOR must handle the same
 * fields in the same order, with the coupon preceded by a 0/1 presence flag.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.vip.model.ProductPrice
import com.google.gson.annotations.SerializedName

data class ProductInfoResponse(
    @SerializedName("google_product_id")
    val googleProductId: String,
    @SerializedName("google_origin_price")
    var googleOriginalPrice: Double,
    @SerializedName("google_avg_price")
    var googleAvgPrice: Double,
    @SerializedName("google_price")
    var googlePrice: Double,
    @SerializedName("google_currency")
    var googleCurrency: String,
    @SerializedName("can_auto_renew")
    val canAutoRenew: Int,
    @SerializedName("can_buy")
    val canBuy: Int,
    @SerializedName("can_trial")
    val canTrial: Int,
    @SerializedName("cluster")
    val cluster: String?,
    @SerializedName("duration") //月份
    val duration: Int,
    @SerializedName("product_id")//唯一id
    val productId: String,
    @SerializedName("copy_id")//唯一id
    val copyId: String?,
    @SerializedName("product_name")
    val productName: String?,
    @SerializedName("status")
    val status: Int,
    @SerializedName("svip_end_time")
    val svipEndTime: Long,
    @SerializedName("svip_start_time")
    val svipStartTime: Long,
    @SerializedName("vip_end_time")
    val vipEndTime: Long,
    @SerializedName("vip_start_time")
    val vipStartTime: Long,
    @SerializedName("subscript")
    val subscript: String?,
    @SerializedName("is_auto_renewing")
    val isAutoRenew: Int,
    @SerializedName("coupon_order")
    val couponOrder: String? = "",
    var coupon: CouponInfoResponse? = null
) : Parcelable {

    /**
     * The parameter shadows the googlePrice property, so the property is reached through this. For
     * example, price "9.99" with duration 3 gives googlePrice 999.0 and googleAvgPrice 333.0.
     */
    fun updatePrice(googlePrice: ProductPrice) {
        // A price string that does not parse as a Double leaves the stored value unchanged, yet
        // the average below is still recomputed from it.
        googlePrice.price.toDoubleOrNull()?.let { price ->
            this.googlePrice = price.times(100.0)
        }
        googlePrice.originPrice.toDoubleOrNull()?.let { originPrice ->
            googleOriginalPrice = originPrice.times(100.0)
        }
        // The currency is always overwritten, even when neither price string parsed.
        googleCurrency = googlePrice.priceCurrency
        // A zero duration would make the division yield Infinity or NaN, so 1 is used instead and
        // the average equals the full price.
        val needDivide = if (duration == 0) 1 else duration
        googleAvgPrice = this.googlePrice / needDivide
        // This runs last, after this product's prices have been replaced.
        coupon?.updateCouponPrice()
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(googleProductId)
        parcel.writeDouble(googleOriginalPrice)
        parcel.writeDouble(googleAvgPrice)
        parcel.writeDouble(googlePrice)
        parcel.writeString(googleCurrency)
        parcel.writeInt(canAutoRenew)
        parcel.writeInt(canBuy)
        parcel.writeInt(canTrial)
        parcel.writeString(cluster)
        parcel.writeInt(duration)
        parcel.writeString(productId)
        parcel.writeString(copyId)
        parcel.writeString(productName)
        parcel.writeInt(status)
        parcel.writeLong(svipEndTime)
        parcel.writeLong(svipStartTime)
        parcel.writeLong(vipEndTime)
        parcel.writeLong(vipStartTime)
        parcel.writeString(subscript)
        parcel.writeInt(isAutoRenew)
        parcel.writeString(couponOrder)
        // The flag tells createFromParcel whether coupon bytes follow, since readers cannot
        // otherwise detect a missing object.
        if (coupon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            coupon?.writeToParcel(parcel, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductInfoResponse> = object :
            Parcelable.Creator<ProductInfoResponse> {
            // Reads must mirror writeToParcel's order exactly. The !! on the three non-null
            // strings throws if a null was read there.
            override fun createFromParcel(parcel: Parcel) = ProductInfoResponse(
                googleProductId = parcel.readString()!!,
                googleOriginalPrice = parcel.readDouble(),
                googleAvgPrice = parcel.readDouble(),
                googlePrice = parcel.readDouble(),
                googleCurrency = parcel.readString()!!,
                canAutoRenew = parcel.readInt(),
                canBuy = parcel.readInt(),
                canTrial = parcel.readInt(),
                cluster = parcel.readString(),
                duration = parcel.readInt(),
                productId = parcel.readString()!!,
                copyId = parcel.readString(),
                productName = parcel.readString(),
                status = parcel.readInt(),
                svipEndTime = parcel.readLong(),
                svipStartTime = parcel.readLong(),
                vipEndTime = parcel.readLong(),
                vipStartTime = parcel.readLong(),
                subscript = parcel.readString(),
                isAutoRenew = parcel.readInt(),
                couponOrder = parcel.readString(),
                coupon = if (parcel.readInt() == 0) null else CouponInfoResponse.CREATOR.createFromParcel(
                    parcel
                )
            )

            // Parcelable needs this to build typed arrays, so it returns an array of the requested
            // size with every slot null.
            override fun newArray(size: Int): Array<ProductInfoResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
