/*
 * Sends sampled HTTP DNS events to StatReporter and logs the same values.
 */
package com.jaldevel.drive.httpdns

import com.jaldevel.drive.mediation.stat.StatReporter
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e

/**
 *  数据上报
 */
@Tag("HttpDNSStatistics")
class HttpDnsStatistics {

    companion object {
        @JvmStatic
        fun reportRequest(value: String) {
            // 采样上报
            if ((1..100).random() <= 1) {
                // (1..100).random() <= 1 passes only when the draw is 1, so about one call in a
                // hundred is reported and logged.
                StatReporter.reportEvent("http_dns_request", value)
                value.d()
            }
        }

        fun reportError(domain: String, errorMsg: String) {
            // 采样上报
            if ((1..100).random() <= 1) {
                StatReporter.reportEvent("http_dns_request_error", domain, errorMsg)
                errorMsg.e()
            }
        }
    }
}
