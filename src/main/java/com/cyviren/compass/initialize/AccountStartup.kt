/*
 * Startup task that restores the saved account and hooks account events before later startup work
 * runs. It runs off the main thread, but the main thread waits for it, and it runs after
 * CommonBaseStartup. The login callback syncs the session store, sets a cross-process login flag,
 * updates the keep-alive notification, fetches web master info and checks the clipboard for an
 * invite. Logout clears the session and the flag and turns the notification off.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.system.MainThreadHandler
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.SingleObserver
import com.torsavio.united.jkeng.daemon.KeepAliveManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.account.model.WebMasterInfo
import com.cyviren.compass.home.domain.model.InviteCodeChecker
import com.cyviren.compass.login.AccountChangeHandler
import com.cyviren.compass.login.AccountManager
import com.cyviren.compass.monitor.MonitorSetup
import com.cyviren.compass.service.Service
import com.cyviren.compass.vip.VipInfoManager
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.annotation.ThreadPriority

@MultipleProcess("")
@ThreadPriority(priority = -2)
object AccountStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    /**
     * The main thread blocks until create returns, so the account is loaded before the startup
     * sequence continues.
     */
    override fun waitOnMainThread() = true

    override fun create(context: Context) {
        initAccount(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(CommonBaseStartup::class.java)

    fun initAccount(context: Context) {
        // Loads the saved account before any handler or callback is registered.
        Account.instance.loadAccountInfoFromDisk()
        ComponentManager.getInstance().setAccountHandler(AccountChangeHandler())
        // The startup context is captured by the callback and used for every later login and
        // logout.
        Account.instance.addLoginCallBack(createLoginCallback(context))
    }

    private fun createLoginCallback(context: Context) = object : OnLoginCallBack {
        override fun onLogin() {
            // Uses the application context from BaseShellApplication rather than the captured
            // startup context.
            AccountChangeHandler.onAccountLogin(BaseShellApplication.getContext())
            MonitorSetup.refreshMonitor(Account.instance.accessToken, VipInfoManager.isVip())
            UserSession.saveSession(
                Account.instance.accessToken,
                Account.instance.secretKey,
                "jaldevel",
                Account.instance.expireTime.toString()
            )
            // A persisted flag, so other processes can read the login state through GlobalConfig.
            GlobalConfig.getInstance().putBoolean("is_login_for_dual_process", true)
            KeepAliveManager.onForegroundNotificationSwitch(
                context,
                Service.shouldShowNotification(true)
            )
            fetchUserWebMasterInfo(context)
            // Deferred to the main looper, so the clipboard check runs after onLogin returns.
            MainThreadHandler.getHandler().post {
                InviteCodeChecker().checkInviteFromClipboard(context)
            }
        }

        override fun onLogout() {
            // Empty strings overwrite all four session fields that onLogin saves.
            UserSession.saveSession("", "", "", "")
            GlobalConfig.getInstance().putBoolean("is_login_for_dual_process", false)
            KeepAliveManager.onForegroundNotificationSwitch(context, false)
        }

        private fun fetchUserWebMasterInfo(context: Context) {
            val params = CommonParameters(
                Account.instance.secretKey,
                Account.instance.accessToken
            )
            SingleObserver<Result<WebMasterInfo>>().observe(
                AccountManager(context).getWebMasterInfo(params),
                null
            ) { result ->
                val data = result?.data
                // A null result or null data only logs; the previous webMasterInfo is kept.
                if (data == null) {
                    "update user's web master info failed: msg: ${result?.errorData}".e()
                } else {
                    Account.instance.webMasterInfo = data
                }
            }
        }
    }
}
