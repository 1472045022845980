/*
 * Decides per card, by id and numeric type, whether a home card may be shown. `isCardAvailable` is
 * the entry point: types 3, 4 and 5 are checked only against a set of closed card ids, while other
 * types go through `isCardEligible`. That method applies VIP and ad rules for types 6 and 11, then
 * device and ad checks for static types. Cards that pass are finally matched against a map of
 * close timestamps. Both closed-card collections are read from the home card content URI lazily,
 * at most once per filter instance.
 */
package com.cyviren.compass.home.homecard.usecase

import android.content.Context
import android.database.Cursor
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract
import com.cyviren.compass.home.homecard.domain.homebanner.HomeBannerDTO
import com.cyviren.compass.home.util.HomeEntryCache
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.vip.VipInfoManager

class HomeCardFilter(private val context: Context) {

    // 惰性加载 closedNotInRecordMap，只在需要时才查询
    private val closedNotInRecordCardIdMap: Map<String, Long> by lazy {
        queryClosedNotInRecordCardIds()
    }

    /**
     * 惰性加载已关闭的 Record 卡片 ID Set（基于卡片ID）
     */
    private val closedRecordCardIdSet: Set<String> by lazy {
        queryClosedRecordCardIds()
    }

    /**
     * 检查卡片特定条件（静态条件检查）
     *
     * @param cardType 卡片类型
     * @return 如果条件满足返回 true，否则返回 false
     */
    private fun checkCardCondition(cardType: Int): Boolean {
        // Only types 22, 24, 25, 27, 28 and 29 are routed here by `isCardEligible`. The `else`
        // branch returns true for anything else. For example, type 27 needs a non-tablet device
        // that is also restricted.
        return when (cardType) {
            22 -> {
                !DeviceUtil.isRestricted() && !DeviceUtil.isLimited()
            }

            24 -> {
                isAdCardReady()
            }

            25 -> {
                !DeviceUtil.isRestricted() && !DeviceUtil.isLimited() && run { DeviceUtil.getBlockedPaths().isNotEmpty() }
            }

            27 -> {
                !DeviceUtil.isTabletDevice() && DeviceUtil.isRestricted()
            }

            28 -> {
                DeviceUtil.isLimited() && HomeEntryCache.hasEntries()
            }

            29 -> {
                DeviceUtil.isTabletDevice()
            }

            else -> true
        }
    }

    /**
     * 判断是否满足广告卡片的展示条件：广告可用 + 当前为 FragmentActivity + 广告已就绪；未就绪时请求加载。
     */
    private fun isAdCardReady(): Boolean {
        // Each of the three checks must pass in order. The current activity has to be a
        // `FragmentActivity` before readiness is even checked.
        if (!AdManager.instance.homeRecentlyCardAd.isAvailable()) return false

        val activity = ActivityLifecycleManager.currentActivity
        if (activity !is FragmentActivity) return false

        // When the ad is not ready, `show()` is called as a side effect of this check, but the
        // card still stays hidden on this pass.
        if (!AdManager.instance.homeRecentlyCardAd.isAdReady()) {
            AdManager.instance.homeRecentlyCardAd.show()
            return false
        }
        return true
    }

    /**
     * 查询所有关闭的不录制卡片 ID
     *
     * @return Map<String, Long>，key 为卡片ID，value 为关闭时间戳
     */
    private fun queryClosedNotInRecordCardIds(): Map<String, Long> {
        // A row counts as closed only if `IS_CLOSE` parses to 1. Empty or unparseable values count
        // as 0, which means open. For example, a row with `IS_CLOSE` "1", `ID` "abc" and an empty
        // `CLOSE_TIME_MILLIS` becomes `abc -> 0`. A missing id is stored under "". Duplicate ids
        // keep the last row read.
        val closedCardIdList = mutableMapOf<String, Long>()
        // Only rows with TYPE 20, 1 or 6 are read here.
        val cursor: Cursor? = HomeCardDTOContract.homeCardUri(Account.getAccessToken()).select(
            HomeCardDTOContract.ID, HomeCardDTOContract.CLOSE_TIME_MILLIS, HomeCardDTOContract.IS_CLOSE
        ).where(HomeCardDTOContract.TYPE)
            .inside(20, 1, 6).toCursor(context)

        // Any throwable during reading is logged through `e()`, and whatever was collected up to
        // that point is returned, possibly empty.
        try {
            cursor?.use { c ->
                if (c.count > 0) {
                    c.asSequence().forEach { cursor ->

                        val isCloseIndex = cursor.getColumnIndex(HomeCardDTOContract.IS_CLOSE.toString())
                        val isCloseValue = if (isCloseIndex >= 0) {
                            try {
                                cursor.getString(isCloseIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                            } catch (e: Exception) {
                                null
                            }
                        } else null

                        if ((isCloseValue ?: 0) == 1) {
                            val idIndex = cursor.getColumnIndex(HomeCardDTOContract.ID.toString())
                            val cardId = if (idIndex >= 0) {
                                try {
                                    cursor.getString(idIndex)
                                } catch (e: Exception) {
                                    null
                                }
                            } else null

                            val closeTimeMillisIndex = cursor.getColumnIndex(HomeCardDTOContract.CLOSE_TIME_MILLIS.toString())
                            val closeTimeValue = if (closeTimeMillisIndex >= 0) {
                                try {
                                    cursor.getString(closeTimeMillisIndex)?.takeIf { it.isNotEmpty() }?.toLong()
                                } catch (e: Exception) {
                                    null
                                }
                            } else null
                            closedCardIdList[cardId ?: ""] = closeTimeValue ?: 0L
                        }
                    }
                }
                c.count
            }
        } catch (t: Throwable) {
            t.e()
        }

        return closedCardIdList
    }

    /**
     * 查询所有关闭的录制卡片 ID
     *
     * @return Set<String>，元素为卡片ID
     */
    fun queryClosedRecordCardIds(): Set<String> {
        // Uses the same parsing rules as the closed map above: only rows whose `IS_CLOSE` parses
        // to 1 are added, and a missing id adds "". Duplicates collapse because this is a set.
        val closedCardIdList = mutableSetOf<String>()
        val cursor: Cursor? = HomeCardDTOContract.homeCardUri(Account.getAccessToken()).select(
            HomeCardDTOContract.ID, HomeCardDTOContract.IS_CLOSE
        ).where(HomeCardDTOContract.TYPE).inside(3, 4, 5).toCursor(context)

        try {
            cursor?.use { c ->
                if (c.count > 0) {
                    c.asSequence().forEach { cursor ->
                        val isCloseIndex = cursor.getColumnIndex(HomeCardDTOContract.IS_CLOSE.toString())
                        val isCloseValue = if (isCloseIndex >= 0) {
                            try {
                                cursor.getString(isCloseIndex)?.takeIf { it.isNotEmpty() }?.toInt()
                            } catch (e: Exception) {
                                null
                            }
                        } else null

                        if ((isCloseValue ?: 0) == 1) {
                            val idIndex = cursor.getColumnIndex(HomeCardDTOContract.ID.toString())
                            val cardId = if (idIndex >= 0) {
                                try {
                                    cursor.getString(idIndex)
                                } catch (e: Exception) {
                                    null
                                }
                            } else null
                            closedCardIdList.add(cardId ?: "")
                        }
                    }
                }
                c.count
            }
        } catch (t: Throwable) {
            t.e()
        }

        return closedCardIdList
    }

    /**
     * Types 3, 4 and 5 are shown unless their id is in the closed set. No other rule applies to
     * them.
     */
    fun isCardAvailable(cardId: String, cardType: Int): Boolean {
        return when (cardType) {
            3,
            4,
            5 -> {
                !closedRecordCardIdSet.contains(cardId)
            }

            else -> {
                isCardEligible(cardId, cardType)
            }
        }
    }

    /**
     * 判断卡片是否可用
     *
     * @param cardId 卡片ID
     * @param cardType 卡片类型
     * @return 如果卡片可用返回 true，否则返回 false
     */
    private fun isCardEligible(
        cardId: String,
        cardType: Int
    ): Boolean {
        // 类型 6：需满足 VipInfoManager 条件，且未订阅、剩余天数不超过 10 时才展示
        if (cardType == 6) {
            // Type 6 is shown only when `isVipDisabled()` is true, the user is not subscribed (a
            // null VIP info counts as not subscribed) and remaining days are 10 or fewer. For
            // example, 11 remaining days hides it, while 10 passes on to the close check.
            if (!VipInfoManager.isVipDisabled()) {
                return false
            }
            val vipInfo = VipInfoManager.getVipInfo()
            if ((vipInfo?.isSub == true) || VipInfoManager.getRemainingDays() > 10) {
                return false
            }
        }

        // 类型 11：广告不可用或未就绪，且没有 banner 时不展示
        if (cardType == 11 && (AdManager.instance.homeCardAd.isAvailable().not() || AdManager.instance.homeCardAd.isAdReady()
                .not()) && HomeBannerDTO.loadSortedBanners().isEmpty()
        ) {
            // 如果广告未就绪，主动请求
            if (AdManager.instance.homeCardAd.isAdReady().not()) {
                // This asks the ad to show while the card is hidden, the same pattern as in
                // `isAdCardReady`.
                AdManager.instance.homeCardAd.show()
            }
            return false
        }

        // 检查静态条件
        if (cardType == 22 ||
            cardType == 24 ||
            cardType == 25 ||
            cardType == 27 ||
            cardType == 28 ||
            cardType == 29
        ) {
            // Static types return here and never reach the closed-card lookup below.
            return checkCardCondition(cardType)
        }

        // 检查关闭的不录制卡片（isClose 卡片）
        val closeTime = closedNotInRecordCardIdMap[cardId] ?: return true
        // A close time that failed to parse was stored as 0, and that value is what gets compared
        // with the current day.
        val isCloseToday = run { TimeUtil.isSameDay(TimeProvider.getContext(), closeTime) }

        // 类型 1、6、20 关闭当天不显示，类型 11 始终显示
        return when (cardType) {
            1,
            6, 20,
            -> !isCloseToday

            11 -> true

            else -> false
        }
    }
}
