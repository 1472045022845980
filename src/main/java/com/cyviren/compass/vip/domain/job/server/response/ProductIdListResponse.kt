/*
 * Models the product ID list reply, adding the shared error fields that BaseResponse exposes
 * through its getters, and parcels it. writeToParcel emits errorNo, requestId and errorMsg, then
 * each list as a count followed by its elements written inline. createFromParcel reads the same
 * sequence and rebuilds the lists element by element with the nested CREATORs. yme, returned by
 * getHeaderYme and set by setHeaderYme, is not written to the parcel, so a restored copy holds the
 * empty default.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.jaldevel.drive.network.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 商品ID列表接口响应
 */
data class ProductIdListResponse(
    @SerializedName("error_code")
    private val errorNo: Int = 0,
    @SerializedName("request_id")
    private val requestId: String? = "",
    @SerializedName("error_msg")
    private val errorMsg: String? = "",
    @SerializedName("product_ids")
    val productIdList: List<ProductIdResponse>,
    @SerializedName("coupon_list")
    val couponList: List<CouponInfoResponse>
) : BaseResponse(), Parcelable {

    var yme: String = ""

    /**
     * Null messages and request IDs reach callers as empty strings, while the backing fields stay
     * nullable.
     */
    override fun getErrorMsg(): String = errorMsg ?: ""

    override fun getErrorNo(): Int = errorNo

    override fun getHeaderYme(): String {
        return yme
    }

    override fun getRequestId(): String = requestId ?: ""

    /**
     * Success depends only on errorNo being 0, which is also its default.
     */
    override fun isSuccess(): Boolean {
        return errorNo == 0
    }

    override fun setHeaderYme(headerYme: String) {
        yme = headerYme
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNo)
        parcel.writeString(requestId)
        parcel.writeString(errorMsg)
        // The count tells the reader how many elements follow. For example, two products and no
        // coupons write 2, then two product records, then 0 with nothing after it.
        parcel.writeInt(productIdList.size)
        productIdList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(couponList.size)
        couponList.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<ProductIdListResponse> {
        override fun createFromParcel(parcel: Parcel): ProductIdListResponse {
            val errorNo = parcel.readInt()
            val requestId = parcel.readString()
            val errorMsg = parcel.readString()
            val productIdListSize = parcel.readInt()
            val productIdList = ArrayList<ProductIdResponse>(productIdListSize)
            for (index in 0 until productIdListSize) {
                productIdList.add(ProductIdResponse.CREATOR.createFromParcel(parcel))
            }
            val couponListSize = parcel.readInt()
            val couponList = ArrayList<CouponInfoResponse>(couponListSize)
            for (index in 0 until couponListSize) {
                couponList.add(CouponInfoResponse.CREATOR.createFromParcel(parcel))
            }
            return ProductIdListResponse(
                errorNo,
                requestId,
                errorMsg,
                productIdList,
                couponList
            )
        }

        override fun newArray(size: Int): Array<ProductIdListResponse?> {
            return arrayOfNulls(size)
        }
    }

}
