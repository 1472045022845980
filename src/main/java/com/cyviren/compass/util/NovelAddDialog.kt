/*
 * Wraps one reusable loading dialog, built once per instance from a layout holding a Lottie
 * animation and a tip text. showDialog sets the text and shows the dialog, and the show listener
 * starts the animation. dismissDialog, or a user cancel, stops it through the dismiss and cancel
 * listeners. Both public calls do nothing once the activity is finishing or destroyed.
 */
package com.cyviren.compass.util

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.valnetec.drive.R
import com.cyviren.compass.ui.lottie.DynamicHostLottieView
import com.cyviren.compass.util.NightModeUtils.applyNightModeRoundedForeground
import kotlin.math.roundToInt

/**
 * Novel Add Dialog - Shows a lottie animation loading dialog
 */
class NovelAddDialog(private val mActivity: Activity) {
    
    private val dialog: Dialog = Dialog(mActivity, R.style.ModerDialogTheme)
    private val dialogView: View = LayoutInflater.from(mActivity).inflate(R.layout.dialog_novel_add, null)
    
    init {
        dialog.setContentView(dialogView)
        // The animation runs only while the dialog is visible, so it starts on show and is
        // cancelled on both dismiss and cancel.
        dialog.setOnShowListener {
            // 设置lottie的安全模式
            val lottieView = dialogView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
            lottieView?.let {
                it.setSafeMode(true)
                it.playAnimation()
            }
        }
        dialog.setOnDismissListener {
            val lottieView = dialogView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
            lottieView?.cancelAnimation()
        }
        dialog.setOnCancelListener {
            val lottieView = dialogView.findViewById<DynamicHostLottieView>(R.id.loading_lottie)
            lottieView?.cancelAnimation()
        }
    }
    
    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        if (mActivity.isFinishing || mActivity.isDestroyed) {
            return
        }
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
    
    /**
     * 显示对话框，提供不同样式加载动画提示
     */
    fun showDialog(@StringRes messageRes: Int): Dialog? {
        // Returns null rather than showing a window for a finishing or destroyed activity.
        if (mActivity.isFinishing || mActivity.isDestroyed) {
            return null
        }
        
        val dialogTips = dialogView.findViewById<TextView>(R.id.dialog_tips)
        dialogTips.setText(messageRes)
        dialog.show()
        
        // 14 dp rounded to whole pixels, e.g. density 2.75 gives 38.5, which rounds to 39; the
        // corners are applied after show.
        val radius = (14 * dialogView.context.resources.displayMetrics.density).roundToInt().toFloat()
        applyNightModeRoundedForeground(dialogView, radius, radius, radius, radius)
        return dialog
    }
}
