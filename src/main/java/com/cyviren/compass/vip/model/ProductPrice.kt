/*
 * Holds one product's price, currency and original price as strings, filled by Gson through the
 * SerializedName keys, passed between components as a Parcelable and exported as a JSONObject by
 * toJson. The parcel form is the four strings in constructor order, and createFromParcel reads
 * them back in that same order.
 */
package com.cyviren.compass.vip.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torsavio.united.core.util.putValue
import org.json.JSONObject

data class ProductPrice(
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("price_currency")
    val priceCurrency: String,
    @SerializedName("origin_price")
    var originPrice: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(price)
        parcel.writeString(priceCurrency)
        parcel.writeString(originPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The output keys differ from the Gson names: price, price_currency and origin_price become
     * google_price, google_currency and google_origin_price, so this JSON does not match the
     * SerializedName mapping.
     */
    fun toJson(): JSONObject {
        val ret = JSONObject()
        ret.putValue("product_id", productId)
        ret.putValue("google_price", price)
        ret.putValue("google_currency", priceCurrency)
        ret.putValue("google_origin_price", originPrice)
        return ret
    }

    companion object CREATOR : Parcelable.Creator<ProductPrice> {
        override fun createFromParcel(parcel: Parcel): ProductPrice {
            return ProductPrice(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<out ProductPrice?> {
            return arrayOfNulls(size)
        }
    }
}
