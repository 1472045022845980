/*
 * Holds a server reply carrying product and coupon lists plus error status, and lets it travel
 * between Android components as a Parcelable. Gson fills the constructor fields from the JSON
 * keys, and the error getters turn null strings into empty ones. writeToParcel and the companion's
 * readFromParcel must keep the same field order: each nullable list or time is written after a 0/1
 * presence flag, and each list also writes its size. The header value yme is set separately and is
 * not written to the parcel, so it is empty after unparceling.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.BaseNetworkResponse
import com.google.gson.annotations.SerializedName

data class ProductListResponse(@SerializedName("error_code") private val errorNo: Int = 0,
    @SerializedName("request_id") private val requestId: String? = "",
    @SerializedName("error_msg") private val errorMsg: String? = "",

    @SerializedName("product_infos")
    val productInfos: List<ProductInfoResponse>? = null,
    @SerializedName("coupon_list") val couponLists: List<CouponInfoResponse>? = null,
    @SerializedName("server_time") val serverTime: Long? = 0) : BaseNetworkResponse(), Parcelable {

    override fun getErrorNo(): Int {
        return errorNo
    }

    override fun getRequestId(): String {
        return requestId ?: ""
    }

    override fun getErrorMsg(): String {
        return errorMsg ?: ""
    }

    override fun isSuccess(): Boolean {
        // Any nonzero code, negative ones included, counts as failure.
        return errorNo == 0
    }

    /**
     * Not a constructor property, so data-class equals and copy ignore it; it stays empty until
     * setHeaderYme runs.
     */
    var yme: String = ""

    override fun setHeaderYme(headerYme: String) {
        yme = headerYme
    }

    override fun getHeaderYme(): String {
        return yme
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNo)
        parcel.writeString(requestId)
        parcel.writeString(errorMsg)

        // The 0 flag makes the reader return null, not an empty list; an empty list writes 1 and
        // then size 0.
        if (productInfos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(productInfos.size)
            productInfos.forEach {
                // Items are written inline, back to back, so ProductInfoResponse's creator must
                // read exactly what its writeToParcel wrote, or every later field shifts.
                it.writeToParcel(parcel, flags)
            }
        }

        if (couponLists == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(couponLists.size)
            couponLists.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        // The flag keeps a null time distinct from 0 when it is read back.
        if (serverTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(serverTime)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProductListResponse> {
        override fun createFromParcel(parcel: Parcel) = readFromParcel(parcel)

        override fun newArray(size: Int) = newProductListResponseArray(size)

        /**
         * Kotlin evaluates arguments left to right, so these reads run in the same order as the
         * writes in writeToParcel.
         */
        private fun readFromParcel(
            parcel: Parcel
        ) = ProductListResponse(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null
            else {
                // This size is read only after a flag of 1; for example, flag 1 and size 2 lead to
                // two item reads.
                val size = parcel.readInt()
                ArrayList<ProductInfoResponse>(size).apply {
                    repeat(size) {
                        add(ProductInfoResponse.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            if (parcel.readInt() == 0) null
            else {
                val size = parcel.readInt()
                ArrayList<CouponInfoResponse>(size).apply {
                    repeat(size) {
                        add(CouponInfoResponse.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            if (parcel.readInt() == 0) null
            else
                parcel.readLong())

        private fun newProductListResponseArray(size: Int): Array<ProductListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
