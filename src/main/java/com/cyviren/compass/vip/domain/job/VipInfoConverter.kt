/*
 * Turns the server's VIP query response into the app's VipInfo model for one uid. Missing country
 * or member data falls back to empty names, false flags, zero times or fixed speed ratios. The
 * grace-tip flag combines the member's server flags, the clock in seconds and a show counter read
 * from ConfigManager3.
 */
package com.cyviren.compass.vip.domain.job

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.vip.domain.job.server.response.FetchVipInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.MemberInfo
import com.cyviren.compass.vip.model.VipInfo

fun toVipInfo(vipData: FetchVipInfoResponse, uid: String): VipInfo {
    val curCountry = vipData.curCountry
    val regCountry = vipData.regCountry
    val memberInfo = vipData.memberInfo
    // A member flagged as VIP keeps its own end time; anyone else gets the reminder expiry, or 0
    // without a reminder. The == 1 test also smart-casts memberInfo to non-null inside the branch.
    val vipEndTime = if (memberInfo?.isVip == 1) {
        memberInfo.vipEndTime
    } else {
        vipData.reminder?.vipExpireTime ?: 0L
    }
    val payCenterVersion = vipData.payCenterVersion
    // Integer flags count as true only when equal to 1, so null objects give false.
    return VipInfo(
        uid = uid,
        payCenterVersion = payCenterVersion,
        currentLoginCountryName = curCountry?.name ?: "",
        currentLoginCountryEnableVip = curCountry?.supportVip == 1,
        registerCountryName = regCountry?.name ?: "",
        registerCountryEnableVip = regCountry?.supportVip == 1,
        speedShowRatio = regCountry?.speedShowRatio ?: 0.25f,
        uploadSpeedRatio = regCountry?.uploadSpeedRatio ?: 0.3f,
        isVip = memberInfo?.isVip == 1,
        canTrial = memberInfo?.canTrial == 1,
        expireTimeSeconds = vipEndTime,
        isSub = memberInfo?.isAutoRenew == 1,
        lastSubTimeSeconds = memberInfo?.renewTime ?: 0L,
        isShowGraceTips = shouldShowGraceTips(memberInfo)
    )
}

private fun shouldShowGraceTips(info: MemberInfo?): Boolean {
    if (info == null || !isGraceTipWindowActive(info)) {
        return false
    }
    // The counter defaults to 1 when unset, and any value above 3 turns the tips off.
    val showGraceTipsTimes = ConfigManager3.getInstance().getInt(
        "key_google_pay_grace_tips_show_times",
        1
    )
    if (showGraceTipsTimes > 3) {
        return false
    }

    // The tips are shown at most three times: after 1, 3 and 7 days past the renew time
    val currentTime = System.currentTimeMillis() / 1000
    // Each count checks only its own threshold: with count 2 and renewTime 4 days back,
    // exceed3Days holds and the result is true, while 2 days back gives false.
    val exceed7Days = (currentTime - info.renewTime) > 604800
    val exceed3Days = (currentTime - info.renewTime) > 259200
    val exceed1Day = (currentTime - info.renewTime) > 86400

    return showGraceTipsTimes <= 3 &&
            ((exceed7Days && showGraceTipsTimes == 3) ||
                    (exceed3Days && showGraceTipsTimes == 2) ||
                    (exceed1Day && showGraceTipsTimes == 1))
}

private fun isGraceTipWindowActive(info: MemberInfo): Boolean {
    if (info.showGraceTips != 1 || info.isAutoRenew != 1) {
        return false
    }

    val renewTime = info.renewTime
    val currentTime = System.currentTimeMillis() / 1000
    return when {
        // With renewTime 100, vipEndTimeWithoutGrace 200 and vipEndTime 300, times 101 to 299
        // return true except exactly 200, which neither branch covers.
        currentTime > renewTime && info.vipEndTimeWithoutGrace > currentTime -> true

        currentTime > renewTime &&
            info.vipEndTime > currentTime &&
            currentTime > info.vipEndTimeWithoutGrace -> true

        info.renewTime > currentTime && currentTime > info.vipEndTime -> false
        else -> false
    }
}

/** Holder through which VipInfoManager and FetchVipInfoJob reach [toVipInfo]. */
object VipInfoConverter {
    /**
     * The fully qualified call reaches the top-level function rather than recursing into this
     * member.
     */
    @JvmStatic
    fun toVipInfo(vipData: FetchVipInfoResponse, uid: String): VipInfo = com.cyviren.compass.vip.domain.job.toVipInfo(vipData, uid)
}
