/*
 * Ties a broadcast receiver for the personal-files-too-much action to the fragment's view
 * lifecycle. The receiver is registered on start with a permission-protected filter and
 * unregistered on stop, and any open dialog is dismissed on destroy. When the broadcast arrives, a
 * non-cancelable dialog appears at most once per 24 hours, tracked by a timestamp in shared
 * config. Its message comes from the intent or falls back to a default string. The
 * receiverRegistered flag keeps registering and unregistering paired.
 */
package com.jaldevel.drive.ui.cloudfile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.R
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.statistics.BroadcastStatistics
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.ui.manager.DialogManager

class TooMuchFileLifecycle(private val fragment: Fragment) : LifecycleEventObserver {
    init {
        // viewLifecycleOwner throws when the fragment has no view, so this object must be created
        // while the fragment's view exists.
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * Prevents double registration and unregistering a receiver that was never registered, which
     * throws.
     */
    private var receiverRegistered = false
    /**
     * Internal so TooMuchFileDialogListener can dismiss it.
     */
    internal val tooMuchFileDialog = DialogManager()

    private fun shouldShowDialogToday(): Boolean {
        //一天只展示一次dialog
        val lastShowTime = AppConfig.getSpConfig().getLong(SP_LAST_TOO_MUCH_FILE_TIME_KEY)
        val now = System.currentTimeMillis()
        // 86400000 ms is 24 hours, so if the dialog was last shown at time t, a broadcast at t+23h
        // is skipped and one at t+25h passes. The time is saved before the dialog is built, so a
        // later failure still uses up the day.
        return if (now - lastShowTime > 86400000L) {
            AppConfig.getSpConfig().putLong(SP_LAST_TOO_MUCH_FILE_TIME_KEY, now)
            AppConfig.getSpConfig().commit()
            true
        } else {
            false
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // 注册广播
                val activity = fragment.activity ?: return
                if (receiverRegistered) {
                    return
                }
                // Only senders holding the named permission can deliver this action; with no
                // handler given, onReceive runs on the main thread.
                activity.registerReceiver(
                    notificationBroadcastReceiver,
                    IntentFilter(ACTION_PCS_PERSONAL_FILES_TOO_MUCH),
                    "com.valnetec.drive.permission.BROADCAST",
                    null
                )
                receiverRegistered = true
            }
            Lifecycle.Event.ON_STOP -> {
                // 取消广播
                if (!receiverRegistered) {
                    return
                }
                // The flag is cleared first; if the activity is already gone, no unregister call
                // is made.
                receiverRegistered = false
                fragment.activity?.unregisterReceiver(notificationBroadcastReceiver)
            }
            Lifecycle.Event.ON_DESTROY -> {
                tooMuchFileDialog.dismissDialog()
            }
            else -> {}
        }
    }

    private val notificationBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any failure is reported instead of being thrown
            runCatching {
                BroadcastStatistics.statisticReceiveBroadcast(intent.action)
                // In this order, shouldShowDialogToday records the time even when a dialog is
                // already showing and the method returns.
                if (!shouldShowDialogToday() || tooMuchFileDialog.isShowing()) {
                    return@runCatching
                }
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(TOO_MUCH_DIALOG)
                val title = fragment.getString(R.string.too_much_dlg_title)
                val okBtn = fragment.getString(R.string.too_much_ok_btn)
                var message = intent.getStringExtra("pcs_personal_files_too_much")
                // Null or empty extra text falls back to the default tip string.
                if (TextUtils.isEmpty(message)) {
                    message = fragment.getString(R.string.lock_pcs_too_much_files_tips)
                }
                val dialog = tooMuchFileDialog.buildDialog(
                    fragment.activity,
                    title,
                    message,
                    okBtn
                )
                // Set after building; the OK button routes back through this listener to dismiss
                // the dialog.
                tooMuchFileDialog.setDialogListener(TooMuchFileDialogListener(this@TooMuchFileLifecycle))
                dialog.setCanceledOnTouchOutside(false)
                // Neither the back key nor outside touches close it, so only the OK button does.
                dialog.setCancelable(false)
            }.onFailure {
                GaeaExceptionCatcher.handler(it)
            }
        }
    }

    companion object {
        private const val ACTION_PCS_PERSONAL_FILES_TOO_MUCH =
            "com.jaldevel.drive.ACTION_PCS_PERSONAL_FILES_TOO_MUCH"

        private const val SP_LAST_TOO_MUCH_FILE_TIME_KEY = "last_too_much_file_time_key"
        private const val TOO_MUCH_DIALOG = "too_much_files_dialog"
    }
}
