/*
 * Ties home-screen scrolling to a backup-finish native ad: a downward scroll asks the ad to show
 * in its default form, and the first non-downward scroll after that opens the backup toast and
 * places the ad inside it. The scrolledDown and adShowing flags carry state between calls, so
 * onScrolled must receive every scroll delta in order.
 */
package com.cyviren.compass.home.homecard.fragment

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.united.core.util.TaskUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.shouldShowBackupAd
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.toast.showBackupToast

internal class HomeADRelation(val activity: FragmentActivity?) {

    /**
     * Set by any positive dy and cleared by the first later zero or negative dy, so checkShowAD
     * runs once per down-then-up turn.
     */
    private var scrolledDown = false
    /**
     * Stops repeated showDefault calls while the user keeps scrolling down; it is cleared only
     * inside checkShowAD, when the ad is ready and allowed.
     */
    private var adShowing = false
    private fun onScrollChanged(dy: Int) {
        if (dy > 0) {
            showAdIfNeeded()
            scrolledDown = true
        } else {
            if (scrolledDown) {
                scrolledDown = false
                checkShowAD()
            }
        }
    }

    private fun showAdIfNeeded() {
        if (adShowing || !shouldShowBackupAd()) {
            return
        }
        activity ?: return
        if (AdManager.instance.getBackupFinishToastNativeAd().isAvailable()) {
            adShowing = true
            AdManager.instance.getBackupFinishToastNativeAd().showDefault()
        }
    }

    private fun checkShowAD() {
        // The infix `and` does not short-circuit, so isShowReady and shouldShowBackupAd are both
        // called even when the first is false.
        showBackupToast { layout ->
            TaskUtils.runIf(
                AdManager.instance.getBackupFinishToastNativeAd().isShowReady() and shouldShowBackupAd()
            ) {
                adShowing = false
                ViewUtils.showView(layout)
                StatisticsReporter.report("backup_toast_ad_show")
                if (activity != null) {
                    AdManager.instance.getBackupFinishToastNativeAd().showInLayout(activity, layout)
                }
                // Counts each in-toast show and stamps its time; for example, a stored count of 2
                // becomes 3.
                ConfigManager3.defaultStore.run {
                    putInt(
                        "key_backup_ad_show_count",
                        getInt("key_backup_ad_show_count") + 1
                    )
                    putLong(
                        "key_backup_ad_show_time",
                        System.currentTimeMillis()
                    )
                }
            }
        }
    }

    // Only the third value drives the ad logic.
    fun onScrolled(scrollX: Int, scrollY: Int, dy: Int, oldDy: Int) {
        onScrollChanged(dy)
    }
}
