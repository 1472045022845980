/*
 * Holds a coupon popup payload whose fields are filled from JSON by the Gson serialized names. The
 * same object can be carried in a Parcel or rebuilt from ContentValues or a Cursor. The
 * ContentValues and Cursor paths read the keys "total_amount" and "currency", not the JSON names.
 * They also leave discountPercent at 0. updateCouponPrice rewrites totalAmount and currency in
 * place from the prices held by VipManager.priceStore.
 */
package com.jaldevel.drive.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.domain.job.server.response.PriceFormatter
import com.google.gson.annotations.SerializedName

data class CouponPopupResponse(
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("bind_google_product_id")
    val bindGoogleProductId: String = "",
    @SerializedName("raw_google_product_id")
    val rawGoogleProductId: String = "",
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("customer_type")
    val customerType: Int = 0,
    @SerializedName("expire_time")
    val expireTime: Long = 0,
    @SerializedName("google_discount_price")
    var totalAmount: Double = 0.0,
    @SerializedName("google_currency")
    var currency: String = "",
    @SerializedName("jump_url")
    val jumpUrl: String? = "",

    @SerializedName("discount_percent")
    val discountPercent: Int=0

) : Parcelable {
    override fun describeContents() = 0

    /**
     * The fields are written in a fixed order that createFromParcel reads back one for one.
     * Reordering or adding a field on one side only shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(productId)
        writeString(bindGoogleProductId)
        writeString(rawGoogleProductId)
        writeString(productName)
        writeInt(customerType)
        writeLong(expireTime)
        writeDouble(totalAmount)
        writeString(currency)
        writeString(jumpUrl)
        writeInt(discountPercent)
    }

    companion object CREATOR : Parcelable.Creator<CouponPopupResponse> {
        /**
         * Every string except jumpUrl is read with !!, so a null written for any of those would
         * throw here. jumpUrl is the only nullable string.
         */
        override fun createFromParcel(parcel: Parcel) = CouponPopupResponse(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readLong(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt()

        )

        override fun newArray(size: Int): Array<CouponPopupResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Keys that are missing or null fall back to "" or 0. discountPercent is never read, so it
     * keeps its default of 0.
     */
    constructor(contentValues: ContentValues) : this(
        productId = contentValues.getAsString("product_id") ?: "",
        bindGoogleProductId = contentValues.getAsString("bind_google_product_id") ?: "",
        rawGoogleProductId = contentValues.getAsString("raw_google_product_id") ?: "",
        productName = contentValues.getAsString("product_name") ?: "",
        customerType = contentValues.getAsInteger("customer_type") ?: 0,
        expireTime = contentValues.getAsLong("expire_time") ?: 0,
        totalAmount = contentValues.getAsDouble("total_amount") ?: 0.0,
        currency = contentValues.getAsString("currency") ?: "",
        jumpUrl = contentValues.getAsString("jump_url") ?: ""
    )

    /**
     * The private Cursor helpers below return null for an absent or unreadable column, which the
     * elvis defaults here replace.
     */
    constructor(cursor: Cursor) : this(
        productId = cursor.getString("product_id") ?: "",
        bindGoogleProductId = cursor.getString("bind_google_product_id") ?: "",
        rawGoogleProductId = cursor.getString("raw_google_product_id") ?: "",
        productName = cursor.getString("product_name") ?: "",
        customerType = cursor.getInt("customer_type") ?: 0,
        expireTime = cursor.getLong("expire_time") ?: 0,
        totalAmount = cursor.getDouble("total_amount") ?: 0.0,
        currency = cursor.getString("currency") ?: "",
        jumpUrl = cursor.getString("jump_url") ?: ""
    )

    /**
     * Any early return leaves totalAmount and currency as they were. Example: the raw product is
     * 10.0 and the bound product is 7.0, so discountPricePrice is 7.0 and totalAmount becomes
     * (10.0 - 7.0) * 100 = 300.0.
     */
    fun updateCouponPrice() {
        val prices = VipManager.priceStore.productPrices().value
        //未请求到正式价格，不展示优惠价格
        if (prices.isNullOrEmpty()) return
        val notDiscountFullPrice =
            prices.firstOrNull { it.productId == rawGoogleProductId }?.price?.toDoubleOrNull()
                ?: return
        //无优惠价和优惠百分比都不展示优惠价格
        val discountPayPrice = prices.firstOrNull { it.productId == bindGoogleProductId }
        val payPrice = discountPayPrice?.price?.toDoubleOrNull()
            ?: return
        // This branch runs only when the bound price equals the full price and a percent is set.
        // It takes payPrice * discountPercent / 100, formats it for the currency and parses it
        // back to a double. With 10.0 and 20 that is 2.0, giving totalAmount (10.0 - 2.0) * 100 =
        // 800.0, provided the formatted text parses.
        val discountPricePrice = if (payPrice == notDiscountFullPrice && discountPercent > 0) {
            PriceFormatter.formatPrice(
                discountPayPrice.priceCurrency, payPrice*discountPercent/100
            ).toDoubleOrNull() ?: return
        } else {
            payPrice
        }

        // Difference between the full and the discounted price, times 100
        totalAmount = ((notDiscountFullPrice - discountPricePrice) * 100f).toDouble()
        currency = discountPayPrice.priceCurrency
    }

    /**
     * Default or missing data leaves productId as "", so this returns false.
     */
    fun hasGetCoupon(): Boolean {
        return productId.isNotEmpty()
    }
}

/**
 * getColumnIndex returns a negative index for an unknown column, and that case maps to null, as
 * does any exception from the read.
 */
private fun Cursor.getString(columnName: String): String? {
    val index = getColumnIndex(columnName)
    return if (index < 0) {
        null
    } else {
        try {
            getString(index)
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * The value is read as text and then parsed, so non-numeric text gives null rather than throwing.
 * The Long and Double readers below follow the same pattern.
 */
private fun Cursor.getInt(columnName: String): Int? {
    val index = getColumnIndex(columnName)
    return if (index < 0) {
        null
    } else {
        try {
            getString(index)?.toIntOrNull()
        } catch (e: Exception) {
            null
        }
    }
}

private fun Cursor.getLong(columnName: String): Long? {
    val index = getColumnIndex(columnName)
    return if (index < 0) {
        null
    } else {
        try {
            getString(index)?.toLongOrNull()
        } catch (e: Exception) {
            null
        }
    }
}

private fun Cursor.getDouble(columnName: String): Double? {
    val index = getColumnIndex(columnName)
    return if (index < 0) {
        null
    } else {
        try {
            getString(index)?.toDoubleOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
