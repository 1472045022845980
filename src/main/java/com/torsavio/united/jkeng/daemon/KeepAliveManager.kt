package com.torsavio.united.jkeng.daemon

import android.content.Context

/**
 * The app's switch of the permanent notification; the same switch as
 * DaemonManager.setNotificationEnabled.
 */
object KeepAliveManager {

    @JvmStatic
    fun onForegroundNotificationSwitch(context: Context, enabled: Boolean) {
        DaemonManager.setNotificationEnabled(context, enabled)
    }
}
