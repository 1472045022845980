/*
 * Builds ad statistics records from whatever named arguments a caller passes. The factory's create
 * method collapses many alternative parameter names into one value per field by taking the first
 * non-null name in a fixed order, then hands the values to the private constructor. Unset text
 * fields stay null, except the unit id, type, currency and network name, which become empty
 * strings. An unset duration becomes 0.
 */
package com.torsavio.united.international.ads.statistics

/**
 * 广告事件
 */
class AdStatisticsEvent
/**
 * Only create builds instances, so every event goes through the name resolution below.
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
    val extra: String?,
    val errorMessage: String? = null
) {

    // Gives the same value as durationMillis under a second name.
    val duration: Long get() = durationMillis

    companion object factory {
        /**
         * The ad sources name the same fields in their own words; each group of names below fills
         * one field. Of the unit-id names, the most specific one given is the ad unit and the next
         * one is the request id (when no request-id name is given).
         */
        fun create(
            flag: Boolean = false,
            adType: String? = null,
            requestId: String? = null,
            placement: String? = null,
            adUnitId: String? = null,
            networkName: String? = null,
            durationMillis: Long? = null,
            price: Double? = null,
            currency: String? = null,
            errorCode: Int? = null,
            detail: String? = null,
            extra: String? = null,
            // flag under the callers' names
            isMax: Boolean? = null, isPreload: Boolean? = null, isSuccess: Boolean? = null,
            success: Boolean? = null, isCache: Boolean? = null, isFullscreen: Boolean? = null,
            isAppOpen: Boolean? = null,
            // ad type / source name
            adTag: String? = null, ad: String? = null, source: String? = null, adSourceName: String? = null,
            // ad unit and request ids
            unitId: String? = null, adUnit: String? = null, id: String? = null, adShowUnitId: String? = null,
            reqId: String? = null, adId: String? = null,
            // network
            requestNetworkName: String? = null, adNetwork: String? = null, adPlatform: String? = null,
            sourceId: String? = null, adSource: String? = null,
            // placement
            adPlacement: String? = null, adUnitName: String? = null,
            // revenue
            revenue: Double? = null, adSourceRevenue: Double? = null, value: Double? = null,
            adValueMicros: Double? = null,
            // error
            showErrorCode: Int? = null, error: String? = null, errorMessage: String? = null,
            errorMsg: String? = null, msg: String? = null, failReason: String? = null, showError: String? = null,
            // time spent
            loadTime: Long? = null, timeConsuming: Long? = null, timestamp: Long? = null, elapsedTime: Long? = null,
            duration: Long? = null, loadTimeCost: Long? = null, startTimeToLoadAdInMs: Long? = null,
            elapsedTimeMs: Long? = null, outCome: Long? = null,
            // direct ads' keys
            clickKey: String? = null, exposureKey: String? = null
        ): AdStatisticsEvent {
            // The list order sets priority. For example, with adShowUnitId "s1" and unitId "u1",
            // the ad unit is "s1". If requestId, reqId and adId are all absent, the request id is
            // "u1".
            val units = listOfNotNull(adShowUnitId, adUnit, id, adUnitId, unitId)
            val typeName = adType ?: adTag ?: ad ?: source ?: adSourceName
            // Without a type name, networkName carries the source name and requestNetworkName the
            // network.
            val network = if (typeName == null) requestNetworkName ?: adNetwork ?: adPlatform ?: sourceId ?: adSource
            else networkName ?: requestNetworkName ?: adNetwork ?: adPlatform ?: sourceId ?: adSource
            // The first non-null revenue name wins, and the same value also feeds priceMicros
            // below.
            val finalPrice = price ?: revenue ?: adSourceRevenue ?: value ?: adValueMicros
            // Each field takes the first non-null value in its list. The flag falls back to the
            // plain flag argument only when none of isMax through isAppOpen is set. With no type
            // name, networkName becomes the ad type, while the network was taken from the other
            // network names. priceMicros is the price times 1000: 0.25 gives 250.0, and a missing
            // price gives -1000.0. The duration chain ends in 0.
            return AdStatisticsEvent(
                flag = isMax ?: isPreload ?: isSuccess ?: success ?: isCache ?: isFullscreen ?: isAppOpen ?: flag,
                adUnitId = units.firstOrNull().orEmpty(),
                requestId = requestId ?: reqId ?: adId ?: units.getOrNull(1),
                price = finalPrice,
                currency = currency ?: "",
                errorCode = errorCode ?: showErrorCode,
                adType = typeName ?: networkName.orEmpty(),
                networkName = network ?: "",
                placement = placement ?: adPlacement ?: adUnitName,
                durationMillis = durationMillis ?: loadTime ?: timeConsuming ?: timestamp ?: elapsedTime
                ?: duration ?: loadTimeCost ?: startTimeToLoadAdInMs ?: elapsedTimeMs ?: outCome ?: 0,
                priceMicros = (finalPrice ?: -1.0) * 1000,
                detail = detail ?: clickKey,
                extra = extra ?: exposureKey,
                errorMessage = errorMessage ?: error ?: errorMsg ?: msg ?: failReason ?: showError
            )
        }
    }
}
