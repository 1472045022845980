/*
 * Shared helpers for the home cards: building the date-plus-type key used for buckets and card
 * titles, and finding a country config for the current account.
 */
package com.cyviren.compass.home.homecard.model

import com.jaldevel.drive.kernel.util.TimeUtil
import com.cyviren.compass.account.Account
import com.cyviren.compass.config.OperationConfig
import com.cyviren.compass.util.DeviceUtil
import java.util.Date
import java.util.Locale

object HomeCardUtils {

    @JvmStatic
    fun buildBucketKey(
        timestamp: Long,
        type: Int
    ): String {
        // Over 18 characters catches 19-digit values and negatives of 18 digits or more; a
        // 13-digit millisecond timestamp passes through unchanged.
        val currentTime = System.currentTimeMillis()
        // 时间戳位数异常时改用当前时间
        val safeTimestamp = if (timestamp.toString().length > 18) currentTime else timestamp
        return try {
            // The key is the formatted date with the type digits appended and no separator; if
            // formatting throws, the current date is formatted instead.
            val dateStr = TimeUtil.formatDate(safeTimestamp, TimeUtil.getDateFormat())
            "$dateStr$type"
        } catch (e: Exception) {
            "${TimeUtil.getDateFormat().format(Date())}$type"
        }
    }

    @JvmStatic
    fun findMatchingCard(): OperationConfig? {
        val reports: List<OperationConfig> = DeviceUtil.getCountryConfigs()
        // The first config whose country equals the account display name, ignoring case under the
        // default locale, wins; null when none matches.
        val matchingCard: OperationConfig? = reports.find {
            it.country.lowercase(Locale.getDefault()) ==
                Account.instance.displayName.lowercase(Locale.getDefault())
        }
        return matchingCard
    }

    @JvmStatic
    fun findMatchingCardAlt(): OperationConfig? {
        val reports: List<OperationConfig> = DeviceUtil.getSecondaryCountryConfigs()
        // Same match as findMatchingCard, run against the secondary config list.
        val matchingCard: OperationConfig? = reports.find {
            it.country.lowercase(Locale.getDefault()) ==
                Account.instance.displayName.lowercase(Locale.getDefault())
        }
        return matchingCard
    }
}
