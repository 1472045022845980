package com.cyviren.compass.log

import com.cyviren.compass.statistics.StatisticsReporter

/*
 * The steps of a premium purchase (click, order, token report, consume, VIP refresh) are
 * recorded as statistics events: the key names the step, the values tell the order and outcome.
 */

fun trackEvent(orderId: String, keyEvent: String, extraInfo: Any?, from: String, isSuccess: Boolean) {
    StatisticsReporter.reportEvent(keyEvent, orderId, extraInfo, from, if (isSuccess) "1" else "0")
}

fun trackError(orderId: String, keyEvent: String, extraInfo: String, from: String) {
    StatisticsReporter.reportEvent(keyEvent, orderId, extraInfo, from, "0")
}

fun logVipPay(orderId: String, keyEvent: String, extraInfo: String, result: String) {
    StatisticsReporter.reportEvent(keyEvent, orderId, extraInfo, result)
}
