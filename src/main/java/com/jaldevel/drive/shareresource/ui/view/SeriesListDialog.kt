/*
 * A dialog pinned to the bottom of the screen that shows a list of series items through the
 * DetailsSeriesListDialogView in its layout. The constructor sets the content view, then adjusts
 * the window, so the layout and window exist before anything else runs. Callers attach a listener,
 * then call showSeriesListDialog, which binds the data before the dialog becomes visible.
 * selectItem can follow to move the highlight. Touches that reach the dialog's own onTouchEvent
 * are rebuilt and dispatched to the owning activity. show and dismiss swallow any exception
 * instead of crashing.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.valnetec.drive.app.R
import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState

class SeriesListDialog(private val activity: Activity, private val dialogHeight: Int) :
    Dialog(activity, R.style.TransparentDialog) {
    init {
        setContentView(R.layout.dialog_details_series_list)
        initDialog()
        updateWindow()
        setCancelable(true)
        // Back press dismisses the dialog, but touches outside it do not cancel it.
        setCanceledOnTouchOutside(false)
    }

    fun setDialogListener(listener: OnSeriesListFakeDialogListener?) {
        findViewById<DetailsSeriesListDialogView>(R.id.dlg_view)?.setSeriesListFakeDialogListener(listener)
    }

    fun showSeriesListDialog(
        dataList: List<SeriesUiItemState>,
    ) {
        // This call has no null check, so it relies on R.id.dlg_view being present in the layout
        // set in init.
        findViewById<DetailsSeriesListDialogView>(R.id.dlg_view).showSeriesList(dataList)
        show()
    }

    fun selectItem(position: Int) {
        findViewById<DetailsSeriesListDialogView>(R.id.dlg_view).selectItem(position)
    }

    private fun updateWindow() {
        window?.let { window ->
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            // A height of 0 leaves the height already in the window attributes unchanged, so
            // callers pass 0 to keep it.
            if (dialogHeight != 0) {
                params.height = dialogHeight
            }
            window.attributes = params
            window.setWindowAnimations(R.style.dialog_slide_from_bottom)
        }
    }

    @Suppress("EmptyFunctionBlock")
    private fun initDialog() {}

    // Forwards the touch to the activity, using screen coordinates
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The copy keeps the original times, action, pressure and metadata, so the activity sees
        // the same gesture phase as the dialog did.
        val event = MotionEvent.obtain(
            ev.downTime, ev.eventTime, ev.action,
            ev.rawX, ev.rawY, ev.pressure, ev.size,
            ev.metaState, ev.xPrecision, ev.yPrecision,
            ev.deviceId, ev.edgeFlags
        )
        // The dialog consumes the touch only if the activity's dispatch reports that it was
        // handled.
        return passThrough(event)
    }

    private fun passThrough(ev: MotionEvent): Boolean {
        return activity.dispatchTouchEvent(ev)
    }

    override fun show() {
        // runCatching discards any exception thrown while showing, so a failed show leaves the
        // dialog hidden rather than crashing the caller.
        runCatching { super.show() }
    }

    override fun dismiss() {
        runCatching { super.dismiss() }
    }
}
