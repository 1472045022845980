/*
 * Holds one coupon record that Gson fills from server JSON, and moves it between Android
 * components through a hand-written Parcel layout. `updateCouponPrice` reads the current product
 * price list from `VipInfoManager` and overwrites the two mutable fields, `couponPrice` and
 * `couponCurrency`. `writeToParcel` and `CREATOR` must write and read the same fields in the same
 * order with the same types, or every later field is misread. `hasExpired` compares `serverTime`,
 * which has no JSON key annotation and is assigned outside the JSON mapping, against `expireTime`.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.vip.VipInfoManager

/**
 * Every constructor parameter has a default, so the JVM class also gets a no-argument constructor,
 * and JSON keys that are missing keep these defaults.
 */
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
    val rawGoogleProductId: String = "", // 原来的 google_product_id
    @SerializedName("use_type")
    val useType: Int = 0,
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("google_discount_price")
    var couponPrice: Double = 0.0,
    @SerializedName("google_currency")
    var couponCurrency: String = "",//币种，额外维护的字段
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
    val discountPercent: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CouponInfoResponse> {
            // Reads fields in exactly the order `writeToParcel` writes them. The `!!` calls rely
            // on the writer having stored non-null strings, which the non-null `String` properties
            // ensure. `serverTime` is preceded by a 0/1 presence flag.
            override fun createFromParcel(parcel: Parcel): CouponInfoResponse {
                return CouponInfoResponse(
                    couponId = parcel.readString()!!,
                    bindProductId = parcel.readString()!!,
                    rawProductId = parcel.readString()!!,
                    bindGoogleProductId = parcel.readString()!!,
                    rawGoogleProductId = parcel.readString()!!,
                    useType = parcel.readInt(),
                    productName = parcel.readString()!!,
                    couponPrice = parcel.readDouble(),
                    couponCurrency = parcel.readString()!!,
                    displayInfo = parcel.readString()!!,
                    duration = parcel.readLong(),
                    status = parcel.readInt(),
                    couponOrder = parcel.readString()!!,
                    ctime = parcel.readLong(),
                    receiveTime = parcel.readLong(),
                    expireTime = parcel.readLong(),
                    useTime = parcel.readLong(),
                    serverTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                    discountPercent = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<CouponInfoResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    // 券已过期
    fun hasExpired(): Boolean {
        // An unknown `serverTime` counts as expired. For example, with `serverTime` 1000 and
        // `expireTime` 900 the coupon is expired, while equal values are not expired.
        return serverTime == null || serverTime!! > expireTime
    }

    // 根据接口返回的 productId 重新获取并设置 price
    // 这里有一个特殊逻辑：真正的券额其实是两个产品的差价
    fun updateCouponPrice() {
        // If the LiveData has no value or an empty list, nothing changes and `couponPrice` keeps
        // whatever value it already had.
        VipInfoManager.getProductPriceLiveData().value?.run {
            if (isNotEmpty()) {
                // `return@run` leaves the block without touching any field when the raw product is
                // absent or its price string does not parse as a Double.
                var rawPrice =
                    firstOrNull { it.productId == rawGoogleProductId }?.price?.toDoubleOrNull()
                        ?: return@run
                // The bind product is kept because its `priceCurrency` is needed again below.
                val product = firstOrNull { it.productId == bindGoogleProductId }
                var bindPrice =
                    product?.price?.toDoubleOrNull() ?: return@run

                // When both products show the same price, the bind price is scaled by
                // `discountPercent`. For example, bind 10.0 with 80 gives 8.0 before
                // `formatPrice`. The formatted string is then parsed back, and if it does not
                // parse, the block exits unchanged.
                if (rawPrice == bindPrice && discountPercent > 0) {
                    bindPrice = formatPrice(product.priceCurrency, bindPrice * discountPercent / 100)
                        .toDoubleOrNull() ?: return@run
                }
                // `couponPrice` is the price gap times 100. For example, raw 10.0 and bind 8.0
                // give 200.0. If bind exceeds raw, the result is negative.
                couponPrice = (rawPrice - bindPrice) * 100F
                // The currency is taken from the bind product, and only on the path where
                // `couponPrice` was also updated.
                couponCurrency = product.priceCurrency
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order and types here are the contract `createFromParcel` depends on. Adding a
     * field means inserting it at the same position in both places.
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
        // The flag 0 marks null and 1 marks that a long follows, because a nullable Long cannot be
        // written directly with `writeLong`.
        if (serverTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(serverTime!!)
        }
        parcel.writeInt(discountPercent)
    }

    /**
     * `couponPrice` is compared with `compareTo` rather than `==`, so NaN equals NaN while 0.0 and
     * -0.0 are treated as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CouponInfoResponse) return false

        if (couponId != other.couponId) return false
        if (bindProductId != other.bindProductId) return false
        if (rawProductId != other.rawProductId) return false
        if (bindGoogleProductId != other.bindGoogleProductId) return false
        if (rawGoogleProductId != other.rawGoogleProductId) return false
        if (useType != other.useType) return false
        if (productName != other.productName) return false
        if (couponPrice.compareTo(other.couponPrice) != 0) return false
        if (couponCurrency != other.couponCurrency) return false
        if (displayInfo != other.displayInfo) return false
        if (duration != other.duration) return false
        if (status != other.status) return false
        if (couponOrder != other.couponOrder) return false
        if (ctime != other.ctime) return false
        if (receiveTime != other.receiveTime) return false
        if (expireTime != other.expireTime) return false
        if (useTime != other.useTime) return false
        if (serverTime != other.serverTime) return false
        if (discountPercent != other.discountPercent) return false

        return true
    }

    /**
     * The hash depends on `couponPrice` and `couponCurrency`, which `updateCouponPrice` can change
     * after the object is created.
     */
    override fun hashCode(): Int {
        var result = couponId.hashCode()
        result = 31 * result + bindProductId.hashCode()
        result = 31 * result + rawProductId.hashCode()
        result = 31 * result + bindGoogleProductId.hashCode()
        result = 31 * result + rawGoogleProductId.hashCode()
        result = 31 * result + useType
        result = 31 * result + productName.hashCode()
        result = 31 * result + couponPrice.hashCode()
        result = 31 * result + couponCurrency.hashCode()
        result = 31 * result + displayInfo.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + status
        result = 31 * result + couponOrder.hashCode()
        result = 31 * result + ctime.hashCode()
        result = 31 * result + receiveTime.hashCode()
        result = 31 * result + expireTime.hashCode()
        result = 31 * result + useTime.hashCode()
        result = 31 * result + (serverTime?.hashCode() ?: 0)
        result = 31 * result + discountPercent
        return result
    }
}
