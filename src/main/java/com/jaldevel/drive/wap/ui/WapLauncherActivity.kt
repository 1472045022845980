/*
 * Acts as a view-less trampoline that turns an incoming link into navigation and then always
 * closes itself, since initParams ends in a finally that calls finish(). initParams picks the link
 * first: a recognised command decoded from the clipboard wins over the intent's own data. Links
 * without route_type=cooperation are forwarded unchanged to Navigate. Cooperation links go through
 * processCooperation, which requires user id, package name and a known tab, then checks login
 * state and account match before opening MainActivity. onPostCreate and onPostResume pass any
 * Throwable from their super calls to GaeaExceptionCatcher instead of letting it propagate.
 */
package com.jaldevel.drive.wap.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.CommandCodec
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.login.LoginNavigator
import com.jaldevel.drive.stats.StatsManager
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.Navigate
import com.jaldevel.drive.wap.launch.WapLaunchUtil

class WapLauncherActivity : BaseActivity() {
    companion object {
        private const val TAG = "WapLauncherActivity"

        private const val ROUTE_TYPE = "route_type"
        private const val ROUTE_TYPE_COOPERATION = "cooperation"

        private const val ROUTE_TO_TIMELINE = "TAB_TIMELINE"
        private const val ROUTE_TO_VIDEO_TAB = "TAB_VIDEO"

        private const val ACTION = "action"
        private const val PACKAGE_NAME = "package_name"
        private const val ROUTE_TO = "route_to"
        private const val USER_ID = "user_id"
    }

    override fun getLayoutId() = 0
    override fun initView() {}

    override fun initParams() {
        super.initParams()

        try {
            val intent = intent
            val checkUri = checkClipboardScheme()
            val uri = if (checkUri != null) {
                // The clipboard URI is written into the intent itself, so when the intent is
                // forwarded to Navigate below it carries this URI rather than the original data.
                intent.setDataAndNormalize(checkUri)
                checkUri
            } else {
                intent.data
            }

            // A null uri makes the query lookup null, which never equals "cooperation", so null
            // links always take this forwarding branch and the uri!! below only runs on a non-null
            // uri.
            if (ROUTE_TYPE_COOPERATION != uri?.getQueryParameter(ROUTE_TYPE)) {
                if (intent.getBooleanExtra("extra_from_push_system_notify", false)) {
                    JaldevelStatisticsLogForMutilFields.getInstance()
                        .logEvent("push_system_notify_click_time")
                }

                // The same intent object is reused with only its target class changed, so every
                // extra and the data URI reach Navigate.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClass(this, Navigate::class.java)
                startActivity(intent)
                return
            }

            processCooperation(uri!!)
        } catch (e: Exception) {
            DebugLog.d(TAG, "WapLauncherActivity启动失败，失败原因 : ${e.toString() ?: "无详细信息"}")
        } finally {
            finish()
        }
    }

    private fun checkClipboardScheme(): Uri? {
        val text = SpannableTextUtils.getClipboardText(BaseApplication.app)
        val command = CommandCodec.getCodec().decode(text)
        // The clipboard is cleared only when its decoded text is a recognised command, so
        // unrelated clipboard text is left in place.
        if (WapLaunchUtil.isWapCommand(command)) {
            SpannableTextUtils.setClipboardText("", BaseApplication.app)
            return try {
                Uri.parse(command +
                    if (command.contains("?")) "&isFromPasteBoard=1"
                    else "?isFromPasteBoard=1")
            } catch (e: Exception) {
                DebugLog.d(TAG, "checkClipboardScheme", e)
                // A parse failure returns null, so initParams falls back to the intent's own data.
                null
            }
        } else {
            return null
        }
    }

    private fun processCooperation(uri: Uri) {
        // Missing query parameters become empty strings, so the checks below treat absent and
        // empty values alike.
        var userId: String = uri.getQueryParameter(USER_ID) ?: ""
        var packageName: String = uri.getQueryParameter(PACKAGE_NAME) ?: ""
        var routeTo: String = uri.getQueryParameter(ROUTE_TO) ?: ""
        var action: String = uri.getQueryParameter(ACTION) ?: ""
        var actionParams = uri.getQueryParameter("action_params") ?: ""

        if (userId.isEmpty() || packageName.isEmpty()) {
            finish()
            return
        }
        // Only the timeline and video tab routes are accepted; any other route_to closes without
        // navigating.
        if (ROUTE_TO_TIMELINE != routeTo && ROUTE_TO_VIDEO_TAB != routeTo) {
            finish()
            return
        }

        if (!AccountSession.isLogin()) {
            // 未登录
            startActivity(Intent(this, Navigate::class.java))
            finish()
            return
        }
        // A logged-in account whose uid differs from user_id records a stats event and opens the
        // login screen instead of routing.
        if (AccountSession.uid != userId) {
            StatsManager.getInstance().recordEvent()
            // 当前登录端，与合作端用户id不一致
            LoginNavigator.openLogin(this, true, 2)
            finish()
            return
        }

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("TAB_TAG", routeTo)
        // The action is a plain String stored under the EXTRA_INTENT key, not a nested Intent.
        intent.putExtra(Intent.EXTRA_INTENT, action)
        intent.putExtra("action_params", actionParams)
        startActivity(intent)
        finish()
        // The event name is built from the caller's package name, e.g. package_name "abc" logs
        // "abc_success"; it runs after finish(), which does not stop this method.
        StatisticsLogger.logEventIgnoreType(packageName + "_success")
    }

    // 添加PostCreate的异常拦截
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
