package com.cyviren.compass.ui.widget

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R

/**
 * Asks the user to exempt the app from battery optimisation so that transfers keep running in
 * the background. The confirm button runs the listener set with [setOnConfirmClickListener]; the
 * listener decides whether to dismiss.
 */
class GuidePowerSaveDialog : DialogFragment() {

    private var onConfirmClick: (() -> Unit)? = null

    fun setOnConfirmClickListener(listener: () -> Unit) {
        onConfirmClick = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.guide_power_save_title)
            .setMessage(R.string.guide_power_save_message)
            .setPositiveButton(R.string.guide_power_save_confirm, null)
            .setNegativeButton(R.string.guide_power_save_cancel) { _, _ -> dismissDialog() }
            .create()
        // The positive button is wired after show so that a click doesn't dismiss by itself.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirmClick?.invoke() }
        }
        return dialog
    }

    fun showDialog(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        if (manager.isStateSaved || manager.isDestroyed) {
            return
        }
        show(manager, TAG)
    }

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "GuidePowerSaveDialog"
    }
}
