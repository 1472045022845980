/*
 * Shows a native video ad inside a centered dialog and takes it down while the host activity is
 * paused. onPause dismisses the dialog and records in pendingShow whether it was visible; onResume
 * shows it again only in that case. The host must forward its own pause and resume calls for this
 * to work. Closing the dialog through the close button or dismiss() clears pendingShow, so a later
 * resume does not bring it back.
 */
package com.cyviren.compass.ads.view

import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder

class VideoAdDialog(
    val activity: FragmentActivity,
    ad: MonitoredAdPresenter,
    onOpenVip: () -> Unit,
    onDismiss: () -> Unit
) {
    /**
     * Set by show and onResume, cleared by dismiss() and by the dialog's dismiss listener.
     */
    private var isShowing = false
    /**
     * True only between an onPause that found the dialog showing and the next onResume, close tap
     * or dismiss().
     */
    private var pendingShow = false
    /**
     * Built lazily, so the layout and ad callback are set up on the first call to show, dismiss or
     * onPause.
     */
    private val dialogBuilder by lazy {
        DialogFragmentBuilder(
            R.layout.ads_video_center_native_ad_dialog, DialogFragmentBuilder.Theme.CENTER
        ) { view, self ->
            //vip广告view，默认不显示
            val tvOpenVip = view.findViewById<TextView>(R.id.tv_open_vip)
            tvOpenVip.isVisible = false

            val tvClose = view.findViewById<TextView>(R.id.tv_close_ad_dialog)
            val gdBackground = GradientDrawable()
            gdBackground.setColor(0x3003081A)
            gdBackground.cornerRadius =
                DeviceInfoUtils.dpToPx(tvClose.context, 6f).toFloat()
            tvClose.background = gdBackground
            tvClose.setOnClickListener {
                // Clearing pendingShow first stops a later onResume from reopening a dialog the
                // user closed.
                pendingShow = false
                self.dismiss()
            }
            val flAdRoot = view.findViewById<FrameLayout>(R.id.fl_ad_root)
            ad.showInLayout(activity, flAdRoot, null)
        }.apply {
            setCanceledOnTouchOutside(false)
            setOnDismiss {
                isShowing = false
                onDismiss.invoke()
            }
        }
    }

    fun dismiss() {
        dialogBuilder.dismiss()
        isShowing = false
        pendingShow = false
    }

    fun show() {
        dialogBuilder.show(activity)
        isShowing = true
    }

    fun onPause() {
        if (isShowing) {
            pendingShow = true
        }
        // Dismisses even when not showing; only pendingShow keeps the intent to reopen.
        dialogBuilder.dismiss()
    }

    fun onResume() {
        if (pendingShow) {
            // Cleared before showing, so a second onResume without a pause in between does
            // nothing.
            pendingShow = false
            dialogBuilder.show(activity)
            isShowing = true
        }
    }
}
