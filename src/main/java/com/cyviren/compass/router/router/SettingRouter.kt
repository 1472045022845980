/*
 * Opens a settings-area screen for a deep link, choosing the activity from the router's page path.
 * The auto-backup path is checked first and returns early. It launches the backup settings screen
 * with a "from" extra instead of the generic intent. The other known paths map to an activity
 * class, and unknown paths start nothing. For mapped pages, an "action" query parameter becomes
 * the intent action when it is present and non-empty.
 */
package com.cyviren.compass.router.router

import android.content.Context
import android.content.Intent
import com.cyviren.compass.backup.ui.CommonBackupSettingActivity
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.files.ui.cloudfile.RecycleBinActivity
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.ui.FeedbackActivity
import com.cyviren.compass.ui.SettingActivity

/**
 * 设置页面路由处理器
 */
class SettingRouter : IRouter {

    override fun route(context: Context, routerInfo: RouterInfo) {
        // 自动备份设置特殊处理
        if (routerInfo.page == "setting/autobackup") {
            openAutoBackupSettings(context)
            return
        }

        val targetClass = when (routerInfo.page) {
            "setting/recycler" -> RecycleBinActivity::class.java
            "setting/feedback" -> FeedbackActivity::class.java
            "setting/setting" -> SettingActivity::class.java
            "setting/share" -> ShareLinkListActivity::class.java
            else -> null
        }

        targetClass?.let {
            val intent = android.content.Intent(context, it)
            // 处理 action 参数，解析失败时忽略
            val action = runCatching { UrlParamsParser.parseParams(routerInfo.params)["action"] }.getOrNull()
            if (!action.isNullOrEmpty()) {
                intent.action = action
            }
            // The intent is started on the given context as built; no flags are added here.
            context.startActivity(intent)
        }
    }

    /**
     * 打开自动备份设置
     */
    private fun openAutoBackupSettings(context: Context) {
        val intent = Intent(context, CommonBackupSettingActivity::class.java).apply {
            putExtra("from", "from_other")
        }
        context.startActivity(intent)
    }
}
