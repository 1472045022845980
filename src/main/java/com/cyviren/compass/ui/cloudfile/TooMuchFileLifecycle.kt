/*
 * Shows a one-button "too many files" dialog when a broadcast with that action arrives while the
 * fragment's view is started. The receiver is registered on ON_START with a sender permission and
 * unregistered on ON_STOP, and isReceiverRegistered keeps each registration paired with a single
 * unregistration. A timestamp kept in ConfigManager3 limits the dialog to once per 24 hours. The
 * dialog is released on ON_DESTROY.
 */
package com.cyviren.compass.ui.cloudfile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.R
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.BroadcastStat
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.ui.manager.DialogCtrListener

class TooMuchFileLifecycle(private val fragment: Fragment) : LifecycleEventObserver {

    private var isReceiverRegistered = false

    init {
        // viewLifecycleOwner is read here, so the object can only be built while the fragment has
        // a view.
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
    }

    private val tooMuchFileDialog = DialogBuilder()

    /**
     * Any throwable raised while handling the broadcast is passed to GaeaExceptionCatcher instead
     * of escaping onReceive.
     */
    private val notificationBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            try {
                BroadcastStat.reportReceive(intent.action)
                // 每天弹出一次超文件提示框，用户不管是否确认，都不再弹出
                if (!isOneDayPassedSinceLastShow()) {
                    return
                }
                if (!tooMuchFileDialog.isShowing()) {
                    StatisticsLogForMutilFields.getInstance()
                        .logEvent("too_much_files_dialog")
                    val okBtn: String = fragment.getString(R.string.too_much_ok_btn)
                    val title: String = fragment.getString(R.string.too_much_dlg_title)
                    var message = intent.getStringExtra("pcs_personal_files_too_much")
                    // A null or empty extra falls back to the bundled tip string.
                    if (TextUtils.isEmpty(message)) {
                        message = fragment.getString(R.string.file_name_too_much_tips)
                    }
                    val dialog = tooMuchFileDialog.buildDialog(
                        fragment.activity,
                        title,
                        message,
                        okBtn
                    )
                    tooMuchFileDialog.setListener(object : DialogCtrListener {
                        override fun onOkBtnClick() {
                            tooMuchFileDialog.release()
                            StatisticsLogForMutilFields.getInstance()
                                .logEvent("too_much_files_known")
                        }

                        override fun onCancelBtnClick() {
                            // do nothing
                        }
                    })
                    // The dialog cannot be closed by touching outside it or by pressing back, so
                    // it goes away through the OK path, which releases it.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                }
            } catch (t: Throwable) {
                GaeaExceptionCatcher.handler(t)
            }
        }
    }

    /**
     * 离上次弹出提示的时间已经过了一天
     *
     * @return true-弹出提示
     */
    private fun isOneDayPassedSinceLastShow(): Boolean {
        val lastTime = ConfigManager3.getInstance().getLong("last_too_much_file_time_key")
        val nowTime = System.currentTimeMillis()
        // The limit is 24 hours in milliseconds. If the last show was at T, a broadcast at T+23h
        // returns false, and one at T+24h+1ms returns true and stores the new time.
        return if (nowTime - lastTime > 86400000L) {
            ConfigManager3.getInstance().putLong("last_too_much_file_time_key", nowTime)
            ConfigManager3.getInstance().save()
            true
        } else {
            false
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                val activity = fragment.activity ?: return
                // Repeated ON_START events without an ON_STOP in between do not register the
                // receiver twice.
                if (isReceiverRegistered) return
                // Only senders that hold the given permission can deliver this action.
                activity.registerReceiver(
                    notificationBroadcastReceiver,
                    IntentFilter("com.jaldevel.drive.ACTION_PCS_PERSONAL_FILES_TOO_MUCH"),
                    "com.valnetec.drive.permission.BROADCAST",
                    null
                )
                isReceiverRegistered = true
            }

            Lifecycle.Event.ON_STOP -> {
                if (isReceiverRegistered) {
                    isReceiverRegistered = false
                    fragment.activity?.unregisterReceiver(notificationBroadcastReceiver)
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                // The dialog is released when the view is destroyed, so it does not outlive the
                // view.
                tooMuchFileDialog.release()
            }

            else -> {}
        }
    }
}
