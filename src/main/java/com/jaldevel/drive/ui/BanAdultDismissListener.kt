/*
 * Handles the close of the adult-content ban dialog: only a confirmed choice shows a success toast
 * and asks each open MainActivity to reload its resource data.
 */
package com.jaldevel.drive.ui

import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.ui.MainActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.shareresource.ui.DismissListener

class BanAdultDismissListener : DismissListener {
    override fun onDismiss(confirm: Boolean) {
        if (confirm) {
            ToastUtils.showToast(R.string.ban_adult_success)
            ActivityLifecycleManager.getAllActivities()
                .filterIsInstance<MainActivity>()
                .forEach {
                    it.refreshResourceData()
                }
        }
    }
}
