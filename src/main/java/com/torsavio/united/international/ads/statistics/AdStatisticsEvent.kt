package com.torsavio.united.international.ads.statistics

/**
 * 广告事件
 */
internal class AdStatisticsEvent
/**
 * Private so instances come only from create, which keeps priceMicros derived from price. flag and
 * errorCode are taken but not stored.
 */
private constructor(
    flag: Boolean,
    val adUnitId: String,
    val requestId: String?,
    val price: Double?,
    val currency: String?,
    errorCode: Int?,
    val adType: String,
    val networkName: String?,
    val placement: String?,
    val durationMillis: Long,
    val priceMicros: Double?,
    val detail: String?,
    val extra: String?
) {

    companion object factory {
        fun create(
            flag: Boolean,
            adType: String,
            requestId: String? = null,
            placement: String,
            adUnitId: String,
            networkName: String? = "",
            durationMillis: Long = 0,
            price: Double? = null,
            currency: String? = "",
            errorCode: Int? = null,
            detail: String? = null,
            extra: String? = null
        ) = AdStatisticsEvent(
            flag = flag,
            adUnitId = adUnitId,
            requestId = requestId,
            price = price,
            currency = currency,
            errorCode = errorCode,
            adType = adType,
            networkName = networkName,
            placement = placement,
            durationMillis = durationMillis,
            priceMicros = (price ?: -1.0) * 1000,
            detail = detail,
            extra = extra
        )
    }
}
