/*
 * Sends alert/uploadfiles to the file tab's upload action and alert/autobackup to the home card
 * tab's autobackup action. Any other page does nothing.
 */
package com.cyviren.compass.router.router

import android.content.Context
import com.jaldevel.drive.component.switchMainAction
import com.cyviren.compass.deeplink.RouterInfo

class AlertRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        when (routerInfo.page) {
            "alert/uploadfiles" -> {
                openUploadTab(context)
            }
            "alert/autobackup" -> {
                openAutoBackupTab(context)
            }
        }
    }

    /**
     * 主页自动备份卡片，需要切换到主页 tab
     */
    private fun openAutoBackupTab(context: Context) {
        switchMainAction(context, "TAB_HOME_CARD", "action/autobackup")


    }

    private fun openUploadTab(context: Context) {
        switchMainAction(context, "TAB_FILE", "action/upload")
    }
}
