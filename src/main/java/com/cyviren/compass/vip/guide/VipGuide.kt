/*
 * Small VIP helpers for other screens: they toggle hot app-open ad requests, check VIP status,
 * turn VipInfo updates into a status text pair, and show a timed guide popup under a view.
 */
package com.cyviren.compass.vip.guide

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.model.VipInfo
import com.cyviren.compass.vip.scene.dialog.CustomBusinessGuidePopup
import com.cyviren.compass.vip.ui.VipStatusText

fun setAdSwitch(adSwitchOpen: Boolean) {
    AdManager.instance.hotAppOpenAd.setRequestEnabled(adSwitchOpen)
}

fun isVipUser(): Boolean {
    return VipInfoManager.isVip()
}

fun observeVipInfo(fragment: Fragment, result: (Pair<String, String>) -> Unit) {
    // The observation follows the fragment's lifecycle, and null VipInfo values are skipped
    // instead of reaching result.
    VipInfoManager.vipInfoLiveData.observe(fragment) { vipInfo ->
        vipInfo?.let { notifyVipInfo(result, it) }
    }
}

private fun notifyVipInfo(
    result: (Pair<String, String>) -> Unit,
    vipInfo: VipInfo
) {
    result(VipStatusText.buildStatusPair(vipInfo))
}

fun showGuidePopup(
    activity: Activity?,
    text: CharSequence?,
    duration: Long,
    locationView: View?,
    yOffset: Int,
    gravity: Int
): PopupWindow? {
    if (activity == null || locationView == null) {
        return null
    }
    val popupWindow = CustomBusinessGuidePopup(activity, duration)
    popupWindow.applayNormalStyle(text)
    // For a finishing activity, the popup is still built and returned but never shown. A null
    // activity or anchor view returns null before anything is built.
    if (!activity.isFinishing) {
        PopupWindowCompat.showAsDropDown(popupWindow, locationView, 0, yOffset, gravity)
    }
    return popupWindow
}
