/*
 * Handles two moments in the app's life. At launch, it reports a wap-share install when
 * getWrapInstallFrom has a value and then clears the clipboard. Between registerListener and
 * unregisterListener, it keeps one listener on AppStatusManager that runs the clipboard invite
 * check shortly after every return to the foreground. Because the same listener instance is added
 * and removed, unregistering detaches exactly what registering attached.
 */
package com.cyviren.compass.home.domain.model

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.login.model.getWrapInstallFrom
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * Reports wap-share installs and checks the clipboard for invite codes
 * when the app comes back to the foreground.
 */
class WapShareInstallTracker {

    private val listener = AppForegroundListener()

    private fun reportWrapInstall() {
        // A null source means no report and no clipboard clearing.
        val installFrom = getWrapInstallFrom() ?: return
        StatisticsReporter.reportSingle("from_wap_share_new_user_install", installFrom)
        // Clearing the clipboard here means a later foreground invite check does not see text
        // copied before launch.
        ClipboardUtils.clearClipboard(BaseApplication.getInstance())
    }

    fun onAppLaunched() {
        reportWrapInstall()
    }

    fun registerListener() {
        AppStatusManager.getInstance().addListener(listener)
    }

    fun unregisterListener() {
        AppStatusManager.getInstance().removeListener(listener)
    }

    private class AppForegroundListener : AppStatusManager.AppStatusListener {
        private fun runInviteCheck() {
            // Each check uses a new InviteCodeChecker with the application context, not the
            // foregrounded activity, so nothing carries over between checks.
            InviteCodeChecker().checkInviteFromClipboard(BaseShellApplication.getContext())
        }

        override fun onForeground(activity: Activity) {
            // Run the check a little after returning to the foreground
            Handler(Looper.getMainLooper()).postDelayed({
                runInviteCheck()
            }, 800)
        }

        /**
         * Going to the background takes no action.
         */
        override fun onBackground(activity: Activity) {
        }
    }

}
