package com.cyviren.compass.util

import android.app.Activity
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity

/** Opens the help pages of the web help center. */
object HelpNavigator {

    /** The help center's page for the transfer list's backup question; nothing without an activity. */
    @JvmStatic
    fun openBackupHelp(activity: Activity?) {
        activity ?: return
        CommonWebViewActivity.startActivity(
            activity, AppConfig.getHelpCenterHost() + "/wap/hyhelpcenter", null, "backup", true, true
        )
    }
}
