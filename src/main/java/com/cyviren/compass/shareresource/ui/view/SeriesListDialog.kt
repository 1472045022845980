/*
 * Shows a bottom-anchored, full-width dialog around a DetailsSeriesListDialogView, through which
 * callers push the series list, the selected position and a listener. Touches that no view inside
 * the dialog handles are copied and dispatched to the owning activity. Both show and dismiss
 * swallow any error they raise.
 */
package com.cyviren.compass.shareresource.ui.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.valnetec.drive.R
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class SeriesListDialog(private val activity: Activity, private val dialogHeight: Int) :
    Dialog(activity, R.style.ModerDialogSeriesListTheme) {

    init {
        setContentView(
            R.layout.layout_detail_content_series_list_dialog
        )
        initDialog()
        updateWindow()
        setCancelable(true)
        // Outside touches do not cancel the dialog, so they reach onTouchEvent and are forwarded
        // to the activity.
        setCanceledOnTouchOutside(false)
    }

    private fun initDialog() {
    }

    private fun passThrough(motionEvent: MotionEvent): Boolean {
        return activity.dispatchTouchEvent(motionEvent)
    }

    private fun updateWindow() {
        val window = window
        if (window != null) {
            val wl = window.attributes
            wl?.gravity = Gravity.BOTTOM
            wl?.width = WindowManager.LayoutParams.MATCH_PARENT
            // A height of 0 keeps the window's existing height instead of collapsing it to zero
            // pixels.
            if (dialogHeight != 0) {
                wl?.height = dialogHeight
            }
            // Writing the attributes back is what makes the window apply the edited values.
            window.attributes = wl
            window.setWindowAnimations(R.style.anim_dialog_slide_from_bottom)
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Throwable) {
            // 异常捕获
        }
    }

    /**
     * The copy is built from raw screen coordinates, so the activity gets positions in screen
     * space rather than positions relative to the dialog window.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return passThrough(
            MotionEvent.obtain(ev.downTime, ev.eventTime, ev.action, ev.rawX,
                ev.rawY, ev.pressure, ev.size,
                ev.metaState, ev.xPrecision,
                ev.yPrecision,
                ev.deviceId, ev.edgeFlags))
    }

    fun selectItem(position: Int) {
        findViewById<DetailsSeriesListDialogView>(R.id.series_list_fake_dialog_view).selectItem(position)
    }

    fun setDialogListener(dialogListener: OnSeriesListFakeDialogListener?) {
        // With the nullable lookup, a missing view means the listener is silently dropped, whereas
        // selectItem would fail with a null pointer.
        findViewById<DetailsSeriesListDialogView?>(R.id.series_list_fake_dialog_view)?.setSeriesListFakeDialogListener(dialogListener)
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Throwable) {
            // 异常捕获
        }

    }

    fun showSeriesListDialog(dataList: List<SeriesUiItemState>) {
        // The list is bound before show, so it is already filled when the dialog appears.
        findViewById<DetailsSeriesListDialogView>(R.id.series_list_fake_dialog_view).showSeriesList(dataList)
        show()
    }
}
