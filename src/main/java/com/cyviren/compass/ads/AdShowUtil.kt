/*
 * Shows a native ad inside a layout and gives the SDK a weak callback. That callback runs onShow
 * only while the activity is alive; once the activity is destroyed, it clears itself instead.
 */
package com.cyviren.compass.ads

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import java.lang.ref.WeakReference

object AdShowUtil {
    /**
     * Also keeps a strong reference, so the lambda stays reachable as long as this object does;
     * clear drops both references.
     */
    private class HeldReference<T>(private var held: T?) : WeakReference<T>(held) {
        override fun clear() {
            held = null
            super.clear()
        }
    }

     fun showAdNative(
        ad: MonitoredAdPresenter,
        activity: FragmentActivity,
        adLayout: ViewGroup,
        onShow: () -> Unit
    ) {
        var callback: WeakReference<(() -> Unit)?>? = null
        val runnable: () -> Unit = {
            if (activity.isDestroyed) {
                callback?.clear()
            } else {
                onShow()
            }
        }
        val weakCallback: WeakReference<(() -> Unit)?> = HeldReference<(() -> Unit)?>(runnable).also { callback = it }
        // The view tag holds the reference, so it lives as long as adLayout does.
        adLayout.setTag(R.id.TAG_ID, weakCallback)
        ad.showInLayout(activity, adLayout, weakCallback)
    }
}
