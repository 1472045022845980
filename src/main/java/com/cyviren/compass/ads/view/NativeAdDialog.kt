/*
 * Shows a native ad in a dialog with a confirm button whose text can be overridden. Each instance
 * keeps its own builder and showing flag. Closing through the dialog's dismiss handler runs the
 * caller's onDismiss and then the ad's showWithIvt(true).
 */
package com.cyviren.compass.ads.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder

/**
 * 原生广告dialog
 */
class NativeAdDialog(private val exitTextRes: Int? = null) {
    private var dialogBuilder: DialogFragmentBuilder? = null
    private var isShowing: Boolean = false

    /**
     * Clears the flag directly rather than relying on the dismiss handler.
     */
    fun dismiss() {
        dialogBuilder?.dismiss2()
        isShowing = false
    }

    fun isShowing(): Boolean {
        return isShowing
    }
    /**
     * The dialog closes before onConfirm runs.
     */
    private fun onConfirmClick(dialog: DialogFragmentBuilder.CustomDialogFragment, onConfirm: () -> Unit, view: View) {
        dialog.dismiss()
        onConfirm()
    }

    fun show(
        activity: FragmentActivity,
        ad: MonitoredAdPresenter,
        position: DialogFragmentBuilder.Theme,
        onDismiss: () -> Unit,
        onConfirm: () -> Unit
    ) {
        dialogBuilder = DialogFragmentBuilder(
            R.layout.ads_bottom_native_ad_dialog,
            position
        ) { rootView, dialog ->
            rootView.findViewById<Button>(R.id.btn_confirm).apply {
                // A null resource keeps the layout's own button text.
                exitTextRes?.let {
                    setText(it)
                }
                setOnClickListener {
                    onConfirmClick(dialog, onConfirm, it)
                }
            }
            val adContainer = rootView.findViewById<FrameLayout>(R.id.fl_ad)
            ad.showInLayout(activity, adContainer)
        }.apply {
            setCanceledOnTouchOutside(true)
            setOnDismiss {
                isShowing = false
                onDismiss()
                // Runs after the caller's callback, which is the reverse of the add-task dialog's
                // order.
                ad.showWithIvt(true)
            }
        }
        dialogBuilder?.show2(activity)
        isShowing = true
    }
}
