/*
 * Wraps one BaseAdSource for a single placement. show sends the IVT info and then loads the ad
 * with the given flag and success callback. getView returns the source's view, and release and
 * reset forward to the source's show and destroy.
 */
package com.torsavio.united.international.ads.slot

import android.content.Context
import android.view.View

import com.torsavio.united.international.ads.adsource.BaseAdSource
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.ivt.sendIvtInfo

/**
 * 由用户开关和远程开关共同控制是否可展示的广告位
 */
class AdSlot(
    private val placement: String,
    private val sourceAd: BaseAdSource,
    private val remoteSwitch: () -> Boolean,
) {

    private var userSwitch: Boolean = false

    fun isAvailable(): Boolean {
        return userSwitch && remoteSwitch.invoke()
    }

    fun show(context: Context, flag: Int, success: (() -> Unit)?) {
        if (!isAvailable()) {
            return
        }

        // ivt 统计点
        sendIvtInfo()
        sourceAd.loadAd(context, flag, success)
    }

    fun setEnabled(enabled: Boolean) {
        userSwitch = enabled
    }

    /**
     * The display expectation is reported before the availability check, so it is counted even
     * when null is returned.
     */
    fun getView(): View? {
        AdSdkInitializer.getParams()?.onStatisticsListener
            ?.reportDisplayExpect(placement)
        if (!isAvailable()) {
            return null
        }
        return sourceAd.getAdView()
    }

    fun release() {
        sourceAd.show()
    }

    fun reset() {
        sourceAd.destroy()
    }
}
