/*
 * Owns one language float view and attaches it through the shared float view manager or detaches
 * it, tracking attachment in a flag. Clicking the view opens the language dialog on the top
 * activity, and statistics events are reported on click and on show. The view and its layout
 * params are only built the first time showFloatView runs.
 */
package com.cyviren.compass.debug.language

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.floatview.FloatView
import com.cyviren.compass.ui.floatview.FloatViewManager

object LanguageFloatViewController {

    /**
     * Built once and reused for every show, so its click listener and rounded background are set
     * up a single time.
     */
    private val floatView: FloatView by lazy {
        LanguageFloatView(application).apply {
            setOnClickListener {
                SwitchLanguageDialogFragment.showDialog()
                StatisticsReporter.reportEvent("my_test_switch_language_float_click")
            }
            val drawable = GradientDrawable().apply {
                setColor(0x90006BF8.toInt())
                // The corner radius is converted from 24dp to pixels with the view's own context.
                cornerRadius = DeviceInfoUtils.dp2px(context, 24F).toFloat()
            }
            background = drawable
        }
    }

    private val layoutParams: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The result is a bottom-left anchor, lifted 100dp from the bottom and inset 14dp from
            // the left, with pixels computed from the shell application.
            gravity = Gravity.LEFT or Gravity.BOTTOM
            bottomMargin = DeviceInfoUtils.dp2px(BaseShellApplication.getInstance(), 100f).toInt()
            leftMargin = DeviceInfoUtils.dp2px(BaseShellApplication.getInstance(), 14f).toInt()
        }
    }

    private val application: Application = JaldevelApplication.getInstance()

    private var shown = false

    /**
     * This does not check shown, so every call asks the manager to add the view and reports the
     * show event again.
     */
    fun showFloatView() {
        FloatViewManager.getInstance().addFloatView(floatView, layoutParams, null)
        shown = true
        StatisticsReporter.reportEvent("my_test_switch_language_float_show")
    }

    fun hideFloatView() {
        // Removing only after this controller added the view makes hiding before any show a no-op,
        // and it also avoids building the lazy view just to remove it.
        if (shown) {
            FloatViewManager.getInstance().removeFloatView(floatView)
            shown = false
        }
    }

    fun isShown(): Boolean {
        return shown
    }


}
