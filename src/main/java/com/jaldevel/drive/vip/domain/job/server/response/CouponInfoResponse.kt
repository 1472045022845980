/*
 * Carries one coupon record that Gson decodes from snake_case JSON keys, with logic added on top
 * of it. hasExpired judges validity against serverTime, the only nullable field. updateCouponPrice
 * overwrites the mutable couponPrice and couponCurrency from the product prices
 * VipManager.priceSource currently holds, so it only has an effect once those prices are loaded.
 * The record is Parcelable, and writeToParcel and CouponInfoResponseCreator share one positional
 * field order.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.vip.VipManager
import com.google.gson.annotations.SerializedName

data class CouponInfoResponse(
    @SerializedName("coupon_id")
    val couponId: String = "",
    @SerializedName("bind_product_id")
    val bindProductId: String = "",
    @SerializedName("raw_product_id")
    val rawProductId: String = "",
    @SerializedName("bind_google_product_id")
    val bindGoogleProductId: String = "",
    @SerializedName("raw_google_product_id")
    val rawGoogleProductId: String = "",
    @SerializedName("use_type")
    val useType: Int = 0,
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("google_discount_price")
    var couponPrice: Double = 0.0,
    @SerializedName("google_currency")
    var couponCurrency: String = "",
    @SerializedName("display_info")
    val displayInfo: String = "",
    @SerializedName("duration")
    val duration: Long = 0,
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("coupon_order")
    val couponOrder: String = "",
    @SerializedName("ctime")
    val ctime: Long = 0,
    @SerializedName("receive_time")
    val receiveTime: Long = 0,
    @SerializedName("expire_time")
    val expireTime: Long = 0,
    @SerializedName("use_time")
    val useTime: Long = 0,
    var serverTime: Long? = null,
    @SerializedName("discount_percent")
    val discountPercent: Int = 0,
) : Parcelable {

    /**
     * A null serverTime counts as expired; otherwise the coupon is expired only when serverTime is
     * strictly later than expireTime, so equal values still count as valid, and no unit conversion
     * is done between the two.
     */
    fun hasExpired() : Boolean {
        return serverTime == null || serverTime!! > expireTime
    }

    /**
     * Sets couponPrice to the raw product's price minus the bound product's price, times 100, and
     * takes the bound product's currency. A missing list, product or price, or a price string that
     * is not numeric, returns early and leaves both fields unchanged. Example: raw 9.99 and bound
     * 4.99 give about 500.0.
     */
    fun updateCouponPrice() {
        // Reads the current LiveData value once without observing, so a call made before prices
        // arrive does nothing.
        val list = VipManager.priceSource.observeProductPrices().value ?: return
        if (list.isEmpty()) return

        val product = list.firstOrNull {
            it.productId == rawGoogleProductId
        } ?: return
        val productPriceStr = product.price ?: return
        val productPrice = productPriceStr.toDoubleOrNull() ?: return

        val couponProduct = list.firstOrNull {
            it.productId == bindGoogleProductId
        } ?: return
        val realPriceStr = couponProduct.price ?: return
        var realPrice = realPriceStr.toDoubleOrNull() ?: return

        // Same price on both products: apply the discount percentage to the bound product's price
        if (productPrice == realPrice && discountPercent > 0) {
            // Example: both prices 10.0 with discountPercent 30 give 10.0 * 30 / 100 = 3.0, and
            // couponPrice later becomes (10.0 - 3.0) * 100 = 700.0.
            val value = PriceFormatter.formatPrice(couponProduct.priceCurrency, realPrice * discountPercent / 100)
            // If the formatted text does not parse as a number, the method returns and the coupon
            // fields keep their old values.
            realPrice = value.toDoubleOrNull() ?: return
        }
        // 100f is a Float widened to Double, and the result is not rounded.
        couponPrice = (productPrice - realPrice) * 100f
        couponCurrency = couponProduct.priceCurrency

    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor order; the nullable serverTime is preceded by a 0 or 1 marker
     * so the reader knows whether a long follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(couponId)
        parcel.writeString(bindProductId)
        parcel.writeString(rawProductId)
        parcel.writeString(bindGoogleProductId)
        parcel.writeString(rawGoogleProductId)
        parcel.writeInt(useType)
        parcel.writeString(productName)
        parcel.writeDouble(couponPrice)
        parcel.writeString(couponCurrency)
        parcel.writeString(displayInfo)
        parcel.writeLong(duration)
        parcel.writeInt(status)
        parcel.writeString(couponOrder)
        parcel.writeLong(ctime)
        parcel.writeLong(receiveTime)
        parcel.writeLong(expireTime)
        parcel.writeLong(useTime)
        if (serverTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(serverTime!!)
        }
        parcel.writeInt(discountPercent)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponInfoResponse> = CouponInfoResponseCreator()
    }

    class CouponInfoResponseCreator : Parcelable.Creator<CouponInfoResponse> {
        /**
         * Every String property is non-null, so writeToParcel never writes a null string, and
         * these !! hold for parcels this class wrote.
         */
        override fun createFromParcel(parcel: Parcel): CouponInfoResponse =
            CouponInfoResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt().let {
                    // A marker of 0 means serverTime was null and no long follows; any other
                    // marker reads the next long.
                    if (it == 0) null else parcel.readLong()
                },
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<CouponInfoResponse?> = arrayOfNulls(size)
    }
}
