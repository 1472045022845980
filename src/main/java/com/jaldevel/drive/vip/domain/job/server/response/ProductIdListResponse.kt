/*
 * Holds a server reply listing product entries and coupon entries along with an error code,
 * request id and message, and lets it travel between Android components as a Parcelable. Gson
 * fills the fields by their serialized names. The BaseNetworkResponse overrides report success
 * only when the error code is zero, and return an empty string when the request id or message is
 * null. writeToParcel writes the three header values, then each list as a count followed by its
 * items, and the nested creator reads them back in exactly that order, so both sides must change
 * together.
 */
package com.jaldevel.drive.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.BaseNetworkResponse
import com.google.gson.annotations.SerializedName

data class ProductIdListResponse(
    @SerializedName(value = "error_code")
    private val errorNo: Int = 0,
    @SerializedName(value = "request_id")
    private val requestId: String? = "",
    @SerializedName(value = "error_msg")
    private val errorMsg: String? = "",
    @SerializedName(value = "product_ids")
    val productIdList: List<ProductIdResponse>,
    @SerializedName(value = "coupon_list")
    val couponList: List<CouponInfoResponse>,
) : BaseNetworkResponse(), Parcelable {

    override fun getErrorNo(): Int {
        return errorNo
    }

    override fun getRequestId(): String? {
        return requestId ?: ""
    }

    override fun getErrorMsg(): String? {
        return errorMsg ?: ""
    }

    override fun isSuccess(): Boolean {
        return errorNo == 0
    }

    /**
     * Declared in the body rather than the constructor, so yme is left out of the data class
     * equals, copy and toString, and is never written to the parcel; after a round trip it is back
     * to an empty string.
     */
    var yme: String = ""

    override fun setHeaderYme(headerYme: String) {
        yme = headerYme
    }

    override fun getHeaderYme(): String? = yme

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(errorNo)
        dest.writeString(requestId)
        dest.writeString(errorMsg)
        // The size goes first so readFromParcel knows how many entries to read back; two products
        // give 2, then two entry blocks.
        dest.writeInt(productIdList.size)
        productIdList.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(couponList.size)
        couponList.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductIdListResponse> = ProductIdListResponseCreator()
    }

    class ProductIdListResponseCreator : Parcelable.Creator<ProductIdListResponse> {
        override fun createFromParcel(source: Parcel): ProductIdListResponse = source.readFromParcel()
        override fun newArray(size: Int): Array<ProductIdListResponse?> = arrayOfNulls(size)

        private fun Parcel.readFromParcel(): ProductIdListResponse {
            val errorNo = readInt()
            val requestId = readString()
            val errorMsg = readString()
            val productIdCount = readInt()
            // Sized from the count just read, so the list is filled without growing as entries are
            // added.
            val productIdList = ArrayList<ProductIdResponse>(productIdCount).apply {
                repeat(productIdCount) {
                    add(ProductIdResponse.CREATOR.createFromParcel(this@readFromParcel))
                }
            }
            val couponCount = readInt()
            val couponList = ArrayList<CouponInfoResponse>(couponCount).apply {
                repeat(couponCount) {
                    add(CouponInfoResponse.CREATOR.createFromParcel(this@readFromParcel))
                }
            }
            return ProductIdListResponse(errorNo, requestId, errorMsg, productIdList, couponList)
        }
    }
}
