/*
 * Keeps a small pool of preloaded native ad presenters for each placement. preloadAll rebuilds the
 * map, filling four ads for each placement whose config key is enabled. obtainAd then hands out
 * the oldest ad and tops the list back up. When a placement has no pooled ads, it falls back to a
 * fresh ad that is not cached.
 */
package com.cyviren.compass.ads.prefetch

import android.util.ArrayMap
import androidx.fragment.app.FragmentActivity
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.util.DeviceUtil

object AdPrefetchPool {

    /** The pool itself, under the name that the feed view holders reach it by. */
    @JvmField
    val instance: AdPrefetchPool = this

    /**
     * Index i here pairs with adPlacements[i], and preloadAll reads placements by that index, so
     * both arrays must keep equal length and order.
     */
    private val adConfigKeys = arrayOf(
        "home_slide_ad_config",
        "explore_tab_ad_config",
        "two_level_pager_feed_ad_config",
        "video_detail_page_ad_config",
        "search_rec_ad_config",
        "search_result_ad_config",
        "youtube_shorts_fill_ad_config",
        "tag_detail_page_ad_config"
    )

    // Placements matching adConfigKeys by index
    private val adPlacements = arrayOf(
        "ad_home_slide_native",
        "explore_tab_feed_native",
        "ad_second_feed_native",
        "ad_resource_detail_native",
        "ad_search_recommend_native",
        "ad_search_result_native",
        "ad_youtube_shorts_fill_native",
        "resource_tag_profile_list_native"
    )

    private val adCache =
        ArrayMap<String, ArrayList<MonitoredAdPresenter>>()

    private fun createAd(ad: String, activity: FragmentActivity): MonitoredAdPresenter {
        // Both branches call showWithIvt(true), and only the slide placement uses the slide
        // factory.
        return when (ad) {
            "ad_home_slide_native" -> {
                AdManager.instance.createSlideAd().apply {
                    showWithIvt(true)
                }
            }

            else -> {
                AdManager.instance.createFeedAd(ad).apply {
                    showWithIvt(true)
                }
            }
        }
    }

    private fun fillPool(id: String, activity: FragmentActivity) {
        val arrayList = ArrayList<MonitoredAdPresenter>()
        repeat(4) {
            arrayList.add(createAd(id, activity))
        }
        adCache[id] = arrayList
    }

    fun preloadAll(activity: FragmentActivity) {
        // Clearing first discards every pooled ad, including those of placements now disabled,
        // before refilling.
        adCache.clear()
        adConfigKeys.forEachIndexed { index, key ->
            if (DeviceUtil.isAdConfigEnabled(key)) {
                fillPool(adPlacements[index], activity)
            }
        }

    }

    fun obtainAd(placement: String, activity: FragmentActivity): MonitoredAdPresenter {
        val arrayList = adCache[placement]
        if (arrayList == null) {
            return createAd(placement, activity)
        } else {
            if (arrayList.isEmpty()) {
                return createAd(placement, activity)
            } else {
                val ad = arrayList.removeAt(0)
                // Example: a preloaded list of 4 drops to 3 on the first call, with no refill. The
                // next call drops it to 2 and adds 1, so the list holds 3 after every later call.
                while (arrayList.size < 3) {
                    arrayList.add(createAd(placement, activity))
                }
                return ad
            }
        }
    }
}
