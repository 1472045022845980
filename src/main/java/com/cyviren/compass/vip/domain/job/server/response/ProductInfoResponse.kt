/*
 * Describes one purchasable product from the server: prices in cents, currency, purchase, trial
 * and renewal flags, membership time ranges and an optional coupon. updatePrice replaces the
 * server prices with store prices taken from a ProductPrice, recomputes the per-day average and
 * then asks any attached coupon to refresh its own price. Parcelable support writes the fields in
 * a fixed sequence, and the parcel constructor reads them back in that same sequence. The nested
 * coupon is preceded by an int marker so that a missing coupon costs only one int.
 */
package com.cyviren.compass.vip.domain.job.server.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyviren.compass.vip.model.ProductPrice

data class ProductInfoResponse(
    @SerializedName("google_product_id")
    val googleProductId: String,
    // Google对应的产品原始费用 （单位为分）
    @SerializedName("google_origin_price")
    var googleOriginalPrice: Double,
    // 周期平均费用 （google_price / duration）（单位为分）
    @SerializedName("google_avg_price")
    var googleAvgPrice: Double,
    //google支付费用（单位为分）
    @SerializedName("google_price")
    var googlePrice: Double,
    //Google支付币种缩写
    @SerializedName("google_currency")
    var googleCurrency: String,
    //是否支持自动续费
    @SerializedName("can_auto_renew")
    val canAutoRenew: Int,
    // 是否可购买
    @SerializedName("can_buy")
    val canBuy: Int,
    // 是否可试用
    @SerializedName("can_trial")
    val canTrial: Int,
    //优惠周期聚类
    @SerializedName("cluster")
    val cluster: String?,
    //有效周期，会员天数（天）
    @SerializedName("duration")
    val duration: Int,
    //产品id
    @SerializedName("product_id")
    val productId: String,
    //后台文案标记
    @SerializedName("copy_id")
    val copyId: String?,
    //商品名称
    @SerializedName("product_name")
    val productName: String?,
    //商品状态
    @SerializedName("status")
    val status: Int,
    //svip到期时间 时间戳
    @SerializedName("svip_end_time")
    val svipEndTime: Long,
    //svip开始时间 时间戳
    @SerializedName("svip_start_time")
    val svipStartTime: Long,
    //vip到期时间 时间戳
    @SerializedName("vip_end_time")
    val vipEndTime: Long,
    //vip开始时间 时间戳
    @SerializedName("vip_start_time")
    val vipStartTime: Long,
    //订阅信息
    @SerializedName("subscript")
    val subscript: String?,
    // 是否自动续订中
    @SerializedName("is_auto_renewing")
    val isAutoRenew: Int,
    @SerializedName("coupon_order")
    val couponOrder: String? = "",
    var coupon: CouponInfoResponse? = null,
) : Parcelable {

    /**
     * Named arguments still run their reads top to bottom, so this list must mirror writeToParcel;
     * googleProductId, googleCurrency and productId use !! and throw if they were written as null.
     */
    constructor(parcel: Parcel) : this(
        googleProductId = parcel.readString()!!,
        googleOriginalPrice = parcel.readDouble(),
        googleAvgPrice = parcel.readDouble(),
        googlePrice = parcel.readDouble(),
        googleCurrency = parcel.readString()!!,
        canAutoRenew = parcel.readInt(),
        canBuy = parcel.readInt(),
        canTrial = parcel.readInt(),
        cluster = parcel.readString(),
        duration = parcel.readInt(),
        productId = parcel.readString()!!,
        copyId = parcel.readString(),
        productName = parcel.readString(),
        status = parcel.readInt(),
        svipEndTime = parcel.readLong(),
        svipStartTime = parcel.readLong(),
        vipEndTime = parcel.readLong(),
        vipStartTime = parcel.readLong(),
        subscript = parcel.readString(),
        isAutoRenew = parcel.readInt(),
        couponOrder = parcel.readString(),
        coupon = if (parcel.readInt() == 0) null else CouponInfoResponse.CREATOR.createFromParcel(parcel),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(googleProductId)
        parcel.writeDouble(googleOriginalPrice)
        parcel.writeDouble(googleAvgPrice)
        parcel.writeDouble(googlePrice)
        parcel.writeString(googleCurrency)
        parcel.writeInt(canAutoRenew)
        parcel.writeInt(canBuy)
        parcel.writeInt(canTrial)
        parcel.writeString(cluster)
        parcel.writeInt(duration)
        parcel.writeString(productId)
        parcel.writeString(copyId)
        parcel.writeString(productName)
        parcel.writeInt(status)
        parcel.writeLong(svipEndTime)
        parcel.writeLong(svipStartTime)
        parcel.writeLong(vipEndTime)
        parcel.writeLong(vipStartTime)
        parcel.writeString(subscript)
        parcel.writeInt(isAutoRenew)
        parcel.writeString(couponOrder)
        // Writes 1 followed by the coupon's own fields, or only 0 when there is no coupon; the
        // constructor reads this marker before deciding whether to call
        // CouponInfoResponse.CREATOR.
        coupon?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        }
            ?: parcel.writeInt(0)
    }

    /**
     * Store prices arrive as decimal strings in major units and are scaled to cents, so "4.5"
     * becomes 450.0; a string that fails to parse leaves the previous price untouched, while the
     * currency is always overwritten.
     */
    fun updatePrice(googlePrice: ProductPrice) {
        googlePrice.price.toDoubleOrNull()?.let {
            this.googlePrice = it * 100F
        }
        googlePrice.originPrice.toDoubleOrNull()?.let {
            this.googleOriginalPrice = it * 100F
        }
        this.googleCurrency = googlePrice.priceCurrency
        //更新周期平均费用
        this.googleAvgPrice = this.googlePrice / (if (this.duration == 0) 1 else this.duration)

        // Called last, only when a coupon is attached, so it runs after this product's prices and
        // currency have already been replaced.
        this.coupon?.updateCouponPrice()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform finds it when unparcelling; newArray returns an array of nulls
     * that the caller fills.
     */
    companion object CREATOR : Parcelable.Creator<ProductInfoResponse> {
        override fun createFromParcel(parcel: Parcel): ProductInfoResponse {
            return ProductInfoResponse(parcel)
        }

        override fun newArray(size: Int): Array<ProductInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
