/*
 * Shows a native ad in a transfer list container at most once per instance, choosing the upload or
 * download presenter by type.
 */
package com.cyviren.compass.ui.transfer

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdShowUtil

class TransferAd(private val adType: TRANSFERTYPE) {

    private var adShown = false

    /**
     * Java callers call this method as showBannerAd.
     */
    @JvmName("showBannerAd")
    fun initAdBannerAd(activity: FragmentActivity?, container: ViewGroup?) {
        if (adShown) return
        if (container == null || activity == null) return
        val adPresenter = when (adType) {
            TRANSFERTYPE.UPLOAD -> AdManager.uploadListNativeAd
            TRANSFERTYPE.DOWNLOAD -> AdManager.downloadListNativeAd
            else -> null
        }
        if (adPresenter == null) {
            return
        }
        // adShown stays false here, so a later call can retry; the container is shown only from
        // the display callback.
        if (!adPresenter.isAvailable()) {
            ViewUtils.hide(container)
            return
        }
        AdShowUtil.showAdNative(adPresenter, activity, container) {
            ViewUtils.show(container)
        }
        adShown = true

    }
}
