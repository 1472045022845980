/*
 * Callback contract for ad statistics. It covers ad close and click per placement, the stages of a
 * StatisticsEvent from loaded to reported, revenue and duration records, and plain logging hooks.
 */
package com.torsavio.united.international.ads.statistics

/**
 * Statistics 监听器
 */
interface OnStatisticsListener {

    fun onAdClosed(placement: String)

    fun onAdClicked(placement: String)

    fun onEventLoaded(event: StatisticsEvent)

    fun onEventFinished(event: StatisticsEvent)

    fun onEventTracked(event: StatisticsEvent)

    fun onEventSent(event: StatisticsEvent)

    fun onEventFailed(event: StatisticsEvent)

    fun onEventCancelled(event: StatisticsEvent)

    fun onEventReported(event: StatisticsEvent)

    /**
     * Revenue arrives with its ad source, unit, both type fields and currency, together with the
     * related event.
     */
    fun onRevenueRecorded(
        adSource: String,
        adUnitId: String,
        adType: String,
        adRealWorldType: String,
        revenue: Double,
        currency: String,
        event: StatisticsEvent
    )

    fun onDurationRecorded(eventName: String, duration: Long)

    fun logEvent(name: String, key: String, value: String)

    fun logDebug(tag: String, message: String)

    fun logError(tag: String, message: String)
}
