package com.cyviren.compass.ads.insert

import com.google.gson.Gson
import com.torsavio.united.international.ads.control.AdController
import com.cyviren.compass.remoteconfig.RemoteConfigHolder

class ImagePreviewInsertAdScene(private val insertScreenAd: AdController) {
    @get:JvmName("getIndexesValue") private val indexes by lazy {
        // A blank value, or one that cannot be parsed as an int array, leaves this null.
        RemoteConfigHolder.ConfigStore.getString("ad_image_preview_item_indexes")
            .takeIf {
                it.isBlank().not()
            }?.let {
                kotlin.runCatching {
                    Gson().fromJson(it, IntArray::class.java)
                }.getOrNull()

            }
    }

    init {
        insertScreenAd.isAvailable()
    }

    private fun getIndexes() = indexes

    fun isAdReady(): Boolean {
        return insertScreenAd.isAvailable()
    }

    fun destroyAd() {
        insertScreenAd.forceShow()
    }

    /** Loads the interstitial ahead of the pages it may show on. */
    fun preload() = insertScreenAd.load()

    /** The pager turned to page [index] (1-based): the ad shows when that page is one of its pages. */
    fun onPageSelected(index: Int) = showAdForIndex(index)

    fun setRequestEnabled(enabled: Boolean) {
        insertScreenAd.setEnabled(enabled)
    }

    /**
     * 根据下标展示广告；服务端配置了广告下标数组时，下标需要是其中的一个
     */
    fun showAdForIndex(index: Int) {
        if (isAdReady().not()) return
        val array = getIndexes()
        // With no configured indexes, every index may show. With [3, 8], index 3 shows and index 4
        // does not.
        if (array != null && !array.contains(index)) return
        insertScreenAd.showAdIfAvailable("image_preview_insert")
    }
}
