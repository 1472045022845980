/*
 * Keeps a product's id, price, currency and original price. Gson maps it from JSON, and it travels
 * as a Parcelable of four strings in a fixed order. toJson writes the same values under different
 * keys for outgoing JSON.
 */
package com.jaldevel.drive.vip.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.united.core.util.JsonUtils
import org.json.JSONObject

data class ProductPrice(@SerializedName("product_id") val productId: String,
    @SerializedName("price") val price: String,
    @SerializedName("price_currency") val priceCurrency: String,
    @SerializedName("origin_price")var originPrice: String) : Parcelable {

    override fun describeContents() = 0

    /**
     * Only product_id keeps its Gson name; the price fields go out as google_price,
     * google_currency and google_origin_price, so Gson cannot read this output back as a
     * ProductPrice.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        JsonUtils.put(this, "product_id", productId)
        JsonUtils.put(this, "google_price", price)
        JsonUtils.put(this, "google_currency", priceCurrency)
        JsonUtils.put(this, "google_origin_price", originPrice)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(price)
        parcel.writeString(priceCurrency)
        parcel.writeString(originPrice)
    }

    companion object CREATOR : Parcelable.Creator<ProductPrice> {
        override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)

        override fun newArray(size: Int) = newProductPriceArray(size)

        /**
         * Reads back the four strings in the same order writeToParcel wrote them; each !! fails on
         * a null string.
         */
        private fun readFromParcel(parcel: Parcel) =
            ProductPrice(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!)

        private fun newProductPriceArray(size: Int): Array<ProductPrice?> {
            return arrayOfNulls(size)
        }
    }
}
