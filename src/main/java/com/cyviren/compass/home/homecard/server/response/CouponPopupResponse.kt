/*
 * Holds coupon-popup data that Gson fills from server field names, and rebuilds it from a database
 * Cursor, a ContentValues or a Parcel. updateCouponPrice overwrites totalAmount and currency using
 * cached store prices for the two linked product ids. writeToParcel and CREATOR must keep the same
 * field order, one for one.
 */
package com.cyviren.compass.home.homecard.server.response

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.domain.job.server.response.formatPrice

data class CouponPopupResponse(
    @SerializedName("product_id")
    val productId: String = "",
    @SerializedName("bind_google_product_id")
    val bindGoogleProductId: String = "", // 要绑定的google商品id
    @SerializedName("raw_google_product_id")
    val rawGoogleProductId: String = "", // 原始google商品id
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("customer_type")
    val customerType: Int = 0, // 用户类型
    @SerializedName("expire_time")
    val expireTime: Long = 0,
    @SerializedName("google_discount_price")
    var totalAmount: Double = 0.0,
    @SerializedName("google_currency")
    var currency: String = "",
    @SerializedName("jump_url")
    val jumpUrl: String? = "",
    @SerializedName("discount_percent")
    val discountPercent: Int = 0, // 折扣百分比
) : Parcelable {

    /**
     * Reads the total_amount and currency columns, not the google_ names used by Gson, and passes
     * no discountPercent, so that field stays 0; a missing or unparsable column falls back to its
     * default.
     */
    constructor(cursor: Cursor): this(
        cursor.read("product_id") { it } ?: "",
        cursor.read("bind_google_product_id") { it } ?: "",
        cursor.read("raw_google_product_id") { it } ?: "",
        cursor.read("product_name") { it } ?: "",
        cursor.read("customer_type") { it.toInt() } ?: 0,
        cursor.read("expire_time") { it.toLong() } ?: 0,
        cursor.read("total_amount") { it.toDouble() } ?: 0.0,
        cursor.read("currency") { it } ?: "",
        cursor.read("jump_url") { it } ?: "",
    )

    /**
     * Uses the same keys and the same defaults as the Cursor constructor, and leaves
     * discountPercent at 0.
     */
    constructor(contentValues: ContentValues) : this(
        contentValues.getAsString("product_id") ?: "",
        contentValues.getAsString("bind_google_product_id") ?: "",
        contentValues.getAsString("raw_google_product_id") ?: "",
        contentValues.getAsString("product_name") ?: "",
        contentValues.getAsInteger("customer_type") ?: 0,
        contentValues.getAsLong("expire_time") ?: 0,
        contentValues.getAsDouble("total_amount") ?: 0.0,
        contentValues.getAsString("currency") ?: "",
        contentValues.getAsString("jump_url") ?: "",
    )

    /**
     * An empty productId, the default, means no coupon was received.
     */
    fun hasGetCoupon(): Boolean = productId.isNotEmpty()

    /**
     * Leaves totalAmount and currency unchanged when the price list is empty, either product is
     * missing, or a price does not parse.
     */
    fun updateCouponPrice() {
        val products = VipInfoManager.productPriceLiveData.value
        if (products.isNullOrEmpty()) {
            return
        }
        val currentProduct = products.firstOrNull { it.productId == rawGoogleProductId } ?: return
        val currentPrice = currentProduct.price?.toDoubleOrNull() ?: return
        val originPrice = products.firstOrNull { it.productId == bindGoogleProductId } ?: return
        val originPrice2 = originPrice.price?.toDoubleOrNull() ?: return
        // 两个价格相同且有折扣时，按折扣百分比计算价格
        val modifyPrice = if (originPrice2 == currentPrice && discountPercent > 0) {
            formatPrice(originPrice.priceCurrency, discountPercent * originPrice2 / 100).toDoubleOrNull() ?: return
        } else {
            originPrice2
        }
        // Example with different prices: current 12.0 and bound 9.0 give 300.0. The difference is
        // scaled by 100, and the Float literal is widened to Double.
        totalAmount = (currentPrice - modifyPrice) * 100f
        currency = originPrice.priceCurrency
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CouponPopupResponse> {
            // Reads in the order writeToParcel writes. The !! calls expect those strings to have
            // been written as non-null; jumpUrl may be null.
            override fun createFromParcel(parcel: Parcel): CouponPopupResponse {
                return CouponPopupResponse(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<CouponPopupResponse?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null when the column does not exist, when its value is null, or when convert
         * throws, for example on a non-numeric string. Callers then apply their own defaults.
         */
        private inline fun <T : Any> Cursor.read(
            columnName: String,
            convert: (String) -> T
        ): T? {
            val columnIndex = getColumnIndex(columnName)
            if (columnIndex < 0) return null
            return try {
                getString(columnIndex)?.let { convert(it) }
            } catch (_: Exception) {
                null
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Any field added here must also be read at the same position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(bindGoogleProductId)
        parcel.writeString(rawGoogleProductId)
        parcel.writeString(productName)
        parcel.writeInt(customerType)
        parcel.writeLong(expireTime)
        parcel.writeDouble(totalAmount)
        parcel.writeString(currency)
        parcel.writeString(jumpUrl)
        parcel.writeInt(discountPercent)
    }
}
