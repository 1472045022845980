/*
 * Product list reply that Gson fills from the server and Android can pass in a Parcel;
 * writeToParcel and the creator must keep the same field order, and each nullable list or server
 * time is preceded by a 0 or 1 presence flag.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.network.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class ProductListResponse(
    @SerializedName("error_code")
    private val errorNo: Int = 0,
    @SerializedName("request_id")
    private val requestId: String? = "",
    @SerializedName("error_msg")
    private val errorMsg: String? = "",
    @SerializedName("product_infos")
    val productInfos: List<ProductInfoResponse>? = null,
    @SerializedName("coupon_list")
    val couponLists: List<CouponInfoResponse>? = null,
    @SerializedName("server_time")
    val serverTime: Long? = 0
) : BaseResponse(), Parcelable {

    /**
     * Declared outside the constructor, so it is left out of equals, copy and the Parcel, and
     * comes back empty after unparceling.
     */
    var yme: String = ""

    override fun getErrorNo(): Int = errorNo

    override fun getErrorMsg(): String = errorMsg ?: ""

    override fun getRequestId(): String = requestId ?: ""

    override fun isSuccess(): Boolean = errorNo == 0

    override fun getHeaderYme(): String = yme

    override fun setHeaderYme(headerYme: String) {
        yme = headerYme
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorNo)
        parcel.writeString(requestId)
        parcel.writeString(errorMsg)
        // 列表与可空值先写 0/1 标记，再写内容
        if (productInfos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count precedes the elements so the reader knows how many to rebuild.
            parcel.writeInt(productInfos.size)
            for (info in productInfos) {
                info.writeToParcel(parcel, flags)
            }
        }
        if (couponLists == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(couponLists.size)
            for (coupon in couponLists) {
                coupon.writeToParcel(parcel, flags)
            }
        }
        // A null server time is written as flag 0 alone, so it stays null after reading rather
        // than turning into 0.
        if (serverTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(serverTime)
        }
    }

    class ProductListResponseCreator : Parcelable.Creator<ProductListResponse> {
        override fun createFromParcel(parcel: Parcel): ProductListResponse {
            // Named arguments are evaluated in the written order, which here matches the write
            // order; reordering them would misread the stream.
            return ProductListResponse(
                errorNo = parcel.readInt(),
                requestId = parcel.readString(),
                errorMsg = parcel.readString(),
                productInfos = if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    // Each element's CREATOR must read exactly what its writeToParcel wrote, or
                    // every later field shifts.
                    ProductInfoResponse.CREATOR.createFromParcel(parcel)
                },
                couponLists = if (parcel.readInt() == 0) null else List(parcel.readInt()) {
                    CouponInfoResponse.CREATOR.createFromParcel(parcel)
                },
                serverTime = if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ProductListResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductListResponse> = ProductListResponseCreator()
    }
}
