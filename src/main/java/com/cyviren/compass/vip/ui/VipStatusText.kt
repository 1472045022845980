/*
 * Picks the VIP status line and its action button text from a VipInfo, in one of three cases. A
 * valid subscription with a known last subscription time shows that date. Other valid members see
 * either a remaining-days renewal prompt or a localized expiry date. Null or invalid info gets the
 * buy prompt. The object wraps the top-level function as a static method.
 */
package com.cyviren.compass.vip.ui

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.system.TimeProvider
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.model.VipStateHelper
import kotlin.math.ceil
import kotlin.math.max

/**
 * 构建状态文本对
 *
 * @param info 会员信息
 * @return Pair<String, String> - (状态文本, 按钮文本)
 */
fun buildStatusPair(info: VipInfo?): Pair<String, String> {
    val app = BaseShellApplication.getInstance()
    return if (info != null && VipStateHelper.isVipValid(info)) {
        // The model stores seconds, while the formatter and clock use milliseconds.
        val lastSubTimeMs = info.lastSubTimeSeconds * 1000L
        // A subscriber whose last subscription time is 0 or less falls through to the expiry
        // branch.
        if (info.isSub && lastSubTimeMs > 0) {
            // 订阅用户
            val subText = "${
                TimeUtils.formatWithPattern(
                    lastSubTimeMs, "yyyy.MM.dd"
                )
            } ${app.getString(2132282000)}"
            val actionText = app.getString(R.string.view_privilege)
            subText to actionText
        } else {
            // 非订阅用户
            val expiredTimeMs = info.expireTimeSeconds * 1000L
            val leftTime = expiredTimeMs - TimeProvider.currentTimeMillis()
            // 剩余毫秒数按天向上取整，最小为 0
            val leftDay = max(ceil(leftTime.toDouble() / 86_400_000).toInt(), 0)
            // The threshold includes 15 and 0. For example, 129,600,000 ms left is 1.5 days and
            // shows 2, and an already expired time shows 0.
            if (leftDay <= 15) {
                val expiringText = app.getString(2132280943, leftDay.toString())
                val actionText = app.getString(R.string.renew_now)
                expiringText to actionText
            } else {
                val prefix = app.getString(R.string.expire)
                val endDate = TimeUtils.formatWithPattern(expiredTimeMs, "yyyy.MM.dd")
                // These locales put the label before the date; all others put the date first.
                val expireAtText = if (LocaleUtils.isPrefixFirstLocale() || LocaleUtils.isOtherPrefixFirstLocale()) {
                    "$prefix $endDate"
                } else {
                    "$endDate $prefix"
                }
                val actionText = app.getString(R.string.view_privilege)
                expireAtText to actionText
            }
        }
    } else {
        // 非会员用户
        val noVipText = app.getString(2132280944)
        val actionText = app.getString(R.string.buy_now)
        noVipText to actionText
    }
}

/** Holder through which the VIP entries reach [buildStatusPair]. */
object VipStatusText {
    /**
     * Lets Java callers reach the function as a static method on VipStatusText.
     */
    @JvmStatic
    fun buildStatusPair(info: VipInfo?): Pair<String, String> = com.cyviren.compass.vip.ui.buildStatusPair(info)
}
