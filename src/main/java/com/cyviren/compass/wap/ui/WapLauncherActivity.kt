package com.cyviren.compass.wap.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.FolderPickerLauncher
import com.cyviren.compass.account.Account
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.login.AccountChangeHandler
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.wap.launch.SchemeChecker

class WapLauncherActivity : BaseActivity() {
    companion object {
        private const val TAG = "WapLauncherActivity"

        private const val ROUTE_TYPE = "route_type"
        private const val ROUTE_TYPE_COOPERATION = "cooperation"
        private const val USER_ID = "user_id"
        private const val PACKAGE_NAME = "package_name"
        private const val ROUTE_TO = "route_to"
        private const val ROUTE_TO_TIMELINE = "TAB_TIMELINE"
        private const val ROUTE_TO_VIDEO_TAB = "TAB_VIDEO"
        private const val ACTION = "action"
    }

    /**
     * 将旧的scheme兼容为新的scheme
     * @return 兼容后的Uri
     */
    private fun buildCompatibleUri(oldIntent: Intent?, oldUri: Uri): Uri {
        var uri = oldUri
        val scheme = uri.toString()
        if (!scheme.startsWith("moder")) {
            uri = Uri.parse(scheme.replaceFirst("synetor://", "moder://"))
            oldIntent?.data = uri
        }
        return uri
    }

    private fun checkClipboardScheme(): Uri? {
        var uri: Uri? = null
        val appCmd: CharSequence? = ClipboardUtils.getText(BaseApplication.getInstance())
        var command = FolderPickerLauncher.getInstance().decodeCommand(appCmd)
        // Only a command accepted by SchemeChecker is used. The clipboard is then emptied so the
        // same text is not picked up on a later launch. isFromPasteBoard=1 is appended with "&" if
        // a query already exists, or with "?" otherwise.
        if (SchemeChecker.isModerScheme(command)) {
            ClipboardUtils.setText("", BaseApplication.getInstance())
            command += if (command.contains("?")) "&isFromPasteBoard=1" else "?isFromPasteBoard=1"
            try {
                uri = Uri.parse(command)
            } catch (e: Exception) {
                uri = null
            }
        }
        return uri
    }

    /**
     * Needs both user_id and package_name, and a route_to of TAB_TIMELINE or TAB_VIDEO. If any of
     * these checks fails, the page just finishes.
     */
    private fun processCooperation(uri: Uri) {
        val userId: String = uri.getQueryParameter(USER_ID) ?: ""
        val packageName: String = uri.getQueryParameter(PACKAGE_NAME) ?: ""
        val routeTo: String = uri.getQueryParameter(ROUTE_TO) ?: ""
        val action: String = uri.getQueryParameter(ACTION) ?: ""
        val actionParams: String = uri.getQueryParameter("action_params") ?: ""
        if (userId.isEmpty() || packageName.isEmpty())
            return finish()

        if (routeTo != ROUTE_TO_TIMELINE && routeTo != ROUTE_TO_VIDEO_TAB)
            return finish()

        // 未登录时走登录流程
        if (!Account.hasValidSession()) {
            startActivity(Intent(this, Navigate::class.java))
            return finish()
        }

        // user_id is compared with the current access token. On a mismatch, stats are cleared and
        // the user is logged out, and the method returns before starting anything, so no success
        // event is reported.
        val toIntent =
                if (Account.getAccessToken() != userId) {
                    // 账号不一致，切换账号，finish自己
                    val accountExtraFlag = 2
                    StatsManager.getInstance().clear()
                    AccountChangeHandler.logout(this, true, accountExtraFlag)
                    return finish()
                } else {
                    // 账号一致，跳转到相应主tab
                    val mainIntent =
                            Intent(this, MainActivity::class.java)
                    mainIntent.putExtra("TAB_TAG", routeTo)
                    mainIntent.putExtra(Intent.EXTRA_INTENT, action)
                    mainIntent.putExtra("action_params", actionParams)
                    mainIntent
                }
        startActivity(toIntent)

        // The success event is reported only on the path that started MainActivity.
        finish()

        // 启动成功打点
        StatisticsReporter.report("${packageName}_success")
    }

    override fun initParams() {
        super.initParams()
        try {
            val intent = intent
            // A clipboard scheme takes priority and replaces the Intent's data. Otherwise the
            // Intent's own data goes through buildCompatibleUri. With neither, the route type is
            // empty.
            val intentData = checkClipboardScheme()?.also { intent.setDataAndNormalize(it) }
                ?: intent.data?.let {
                buildCompatibleUri(intent, it)
            }
            val routeType: String = intentData?.getQueryParameter(ROUTE_TYPE) ?: ""
            if (ROUTE_TYPE_COOPERATION == routeType) {
                processCooperation(intentData!!)
            } else {
                if (intent.getBooleanExtra("extra_from_push_system_notify", false)) {
                    StatisticsLogForMutilFields.getInstance().logEvent("push_system_notify_click_time")
                }
                // The same Intent, with its extras and possibly rewritten data, is redirected to
                // Navigate in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClass(this, Navigate::class.java)
                startActivity(intent)
            }
        } catch (e: Exception) {
            // 启动失败时不做处理，统一在finally中结束页面
        } finally {
            // Runs after every branch, including exceptions, even when processCooperation has
            // already called finish.
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Throwables from the base onPostCreate and onPostResume are passed to
        // GaeaExceptionCatcher.handler instead of propagating.
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }


}
