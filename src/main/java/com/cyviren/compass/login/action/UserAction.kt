/*
 * Bridges a hybrid web login page to native account handling. execute routes each JavaScript call
 * by function name to a handler, and every handler except the token one answers through
 * callbackResult. Third-party logins go through LoginController and share one RateLimiter, which
 * each result callback resets. Login results sent back from the page are turned into an Account
 * session. Register and login error codes are normalised, filtered and de-duplicated before they
 * are reported. Construction may also queue a delayed automatic login from a parsed request.
 */
package com.cyviren.compass.login.action

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.core.util.safePut
import com.torsavio.united.core.util.toJsonObject
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.IThirdLoginResultListener
import com.cyviren.compass.account.LoginController
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.login.AccountManager
import com.cyviren.compass.network.request.RequestSigner
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.statistics.StatisticsManager
import com.cyviren.compass.ui.webview.hybrid.model.BridgeMessage
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.IHybridParamsCallback
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * web交互的用户中心
 */
class UserAction(private val activity: FragmentActivity,
                                                  private val onLogin: ((Boolean) -> Unit)? = null,
                                                  private val onBindEmailResult: ((Boolean) -> Unit)? = null,
                                                  private val isHandleLoginResult: Boolean = false): BaseHybridAction() {

    /**
     * Init blocks and property initializers run in declaration order, so this runs before
     * clickGuard and the lazy fields below are set. That is only fine because scheduleAutoLogin
     * posts its work 5 s later instead of calling it directly.
     */
    init {
        scheduleAutoLogin()
    }

    // 点击保护
    private val clickGuard = RateLimiter()

    // TypeToken 缓存
    private val typeToken: Type by lazy {
        // Built lazily and reused, so the array type is resolved only once even if interceptErrnos
        // is ever created again.
        object : TypeToken<Array<String>>() {}.type
    }

    /**
     * 需要忽略 错误码列表
     */
    private val interceptErrnos: Array<String> by lazy {
        // Read once, on the first call to isInterceptedErrno, and then kept for the life of this
        // action; later remote config changes are not seen. A null value or bad JSON yields an
        // empty array, so only the hard-coded list applies.
        try {
            val json = RemoteConfigHolder.getString("login_register_errno_monitor_intercept")
            Gson().fromJson<Array<String>>(json, typeToken) ?: emptyArray()
        } catch (exception: Exception) {
            exception.e()
            emptyArray()
        }
    }

    /**
     * The last errno and first-report time, kept separately for login and register, so
     * shouldSkipDuplicate can suppress repeats within 60 s. Zero means nothing has been recorded
     * yet.
     */
    private var lastLoginErrno = 0
    private var lastLoginErrnoTime = 0L
    private var lastRegisterErrno = 0
    private var lastRegisterErrnoTime = 0L

    /**
     * 处理所有Js调用Native的方法
     */
    override fun execute(message: BridgeMessage?) {
        // A null message or an unknown function name does nothing, but the logEvent below still
        // runs for it (with "null" as the name for a null message).
        message?.let {
            when (it.functionName) {
                "loginInfoEncrypt" -> handleLoginInfoEncrypt(it)
                "openGoogleLogin" -> loginWithGoogle(it)
                "openFacebookLogin" -> loginWithFacebook(it)
                "openLineLogin" -> handleLineLogin(it)
                "openKakaoLogin" -> loginWithKakao(it)
                "isStoreUnderReview" -> handleIsStoreUnderReview(it)
                "sendTokenResult" -> handleTokenResult(it)
                "sendLoginResults" -> handleSendLoginResults(it)
                "getUserInfo" -> handleGetUserInfo(it)
                "getRand" -> handleGetRand(it)
                "onLoginRegister" -> handleLoginRegister(it)
                "getPsign" -> handleGetPsign(it)
                "sendBindEmailResults" -> handleSendBindEmailResults(it)
            }
        }
        AppLogger.logEvent("login_event_hybrid_action", "funcName ${message?.functionName}")
    }

    private fun autoLoginTask(message: BridgeMessage) {
        handleSendLoginResults(message)
    }

    /**
     * Replies with code 0 and a "userInfo" object holding two fields filled from Account.
     */
    private fun handleGetUserInfo(message: BridgeMessage) {
        val user = JSONObject()
        user.safePut("name", Account.getUserId())
        user.safePut("avatar", Account.getEmail())
        val result = JSONObject()
        result.safePut("userInfo", user)
        callbackResult(message, 0, null, result)
    }

    /**
     * A blank stored psign logs the account out as a last resort, but the blank value is still
     * returned to the page with code 0.
     */
    private fun handleGetPsign(message: BridgeMessage) {
        val result = JSONObject()
        var psign = ConfigManager2.getInstance().getString("server_passport_psign")
        if (psign.isNullOrBlank()) {
            // 兜底才去踢下线
            AccountManager(BaseApplication.getInstance2()).logout()
        }
        result.safePut("psign", psign)
        // Only whether psign is empty is logged, never its value.
        AppLogger.logEvent("login_event_get_psign", if (psign.isNullOrBlank()) "psign empty" else "psign ***")
        callbackResult(message, 0, null, result)
    }

    /**
     * An errno is dropped from reporting if it is in the fixed list or its decimal text matches an
     * entry of the remote array. The remote comparison is string based, so "-107" matches errno
     * -107.
     */
    private fun isInterceptedErrno(errno: Int): Boolean {
        return listOf(
            -1012501, -1016, -107, -108, -1199003, -1199005, -1199006, -1299004,
            -1199008, -1199009, -1699010, -1699011, -1699012, -12990014, -1299007,
            -111340031, -1012502, -24324, -24744, -24718, -24710, -24311, -1012500,
            -25430, -25433, -254100, -25419, -251100, -25423, -25133, -25130, -25123,
            -25119, -247104, -247102, -247100, -24310).contains(errno) || interceptErrnos.contains(errno.toString())
    }

    /**
     * Turns a free-text error message into one numeric code by taking the first run of digits and
     * minus signs. In the common case, errmsg "error 404" with platform 2 gives "404", then
     * "-12404", so -12404. With no match the text is empty, so platform 2 gives -12. A null
     * platform uses 9, and text that does not fit an Int falls back to 12345.
     */
    private fun parseErrno(errMsg: String, platform: Int?): Int {
        val pattern = Pattern.compile("[-\\d]+")
        val matcher = pattern.matcher(errMsg)
        val errnoText = if (matcher.find()) matcher.group() else ""

        return when {
            errnoText.startsWith("-2") ->
                errnoText.replace("-1", "99013").toIntOrNull() ?: 12345

            else -> {
                val plat = platform ?: 9
                val cleaned = errnoText.replace("-", "")
                "-1$plat$cleaned".toIntOrNull() ?: 12345
            }
        }
    }

    /**
     * Any event other than "0", including null, counts as register. The errno is always stored,
     * but the time is only renewed when a report goes out, so the 60 s window runs from the first
     * report. Example: -12404 at 0 s is reported, at 30 s skipped, and at 70 s reported again with
     * the window restarting.
     */
    private fun shouldSkipDuplicate(errno: Int, event: String?): Boolean {
        val now = System.currentTimeMillis()
        val isRegister = event != "0"

        val lastErrno = if (isRegister) lastRegisterErrno else lastLoginErrno
        val lastTime = if (isRegister) lastRegisterErrnoTime else lastLoginErrnoTime

        if (isRegister) {
            lastRegisterErrno = errno
        } else {
            lastLoginErrno = errno
        }

        // lastErrno != 0 keeps the very first error from ever counting as a repeat.
        val duplicate = lastErrno != 0 && errno == lastErrno && (now - lastTime <= 60_000L)

        // 重复时保留首次上报时间
        if (!duplicate) {
            if (isRegister) {
                lastRegisterErrnoTime = now
            } else {
                lastLoginErrnoTime = now
            }
        }

        return duplicate
    }

    /**
     * Event "0" is a login attempt and "1" a register attempt, and errmsg "0" means success. Login
     * success is not reported here but in handleSendLoginResults. Any other event only gets the
     * empty reply below.
     */
    private fun handleLoginRegister(message: BridgeMessage) {
        val parsed = message.params.toJsonObject()
        val event = parsed?.optString("event")
        val platform = parsed?.optInt("platform")
        val errmsg = parsed?.optString("errmsg").orEmpty()

        val response = JSONObject()

        when (event) {
            "0" -> {
                if (errmsg != "0") {
                    val errno = parseErrno(errmsg, platform)
                    // The && short-circuits, so intercepted errnos never reach shouldSkipDuplicate
                    // and leave its stored state alone.
                    if (!isInterceptedErrno(errno) && !shouldSkipDuplicate(errno, event)) {
                        StatisticsLogForMutilFields.getInstance()
                            .logEvent("login_register_errno_check",
                                errno.toString(),
                                event ?: "",
                                platform.toString(),
                                errmsg)
                        ClientMonitorEvent("login_code_monitor_v2").reportFailure(activity.applicationContext,
                            errno)
                    }
                    // The raw message is logged even when reporting was skipped as intercepted or
                    // duplicate.
                    AppLogger.logEvent("login_error_monitor", errmsg)
                }
            }

            "1" -> {
                if (errmsg == "0") {
                    ClientMonitorEvent("register_code_monitor_v2").reportSuccess(activity.applicationContext)
                    AppLogger.logEvent("register_success_monitor", errmsg)
                } else {
                    val errno = parseErrno(errmsg, platform)
                    if (!isInterceptedErrno(errno) && !shouldSkipDuplicate(errno, event)) {
                        StatisticsLogForMutilFields.getInstance()
                            .logEvent("login_register_errno_check",
                                errno.toString(),
                                event,
                                platform.toString(),
                                errmsg)
                        ClientMonitorEvent("register_code_monitor_v2").reportFailure(activity.applicationContext,
                            errno)
                    }
                    AppLogger.logEvent("register_error_monitor", errmsg)
                }
            }
        }

        // Always answers code 0 with an empty object, whatever the event or outcome.
        callbackResult(message, 0, null, response)
    }

    /**
     * Sends no reply to the page. Parsed params go on only if the host activity implements
     * IHybridParamsCallback; otherwise they are dropped.
     */
    private fun handleTokenResult(message: BridgeMessage) {
        message.params.toJsonObject()?.let {
            if (activity is IHybridParamsCallback) activity.onParamsCallback(it)
        }
    }

    /**
     * The numeric argument to login and the string passed to recordLoginType are fixed per
     * provider; the other provider methods below follow the same pattern with their own values.
     */
    private fun loginWithFacebook(message: BridgeMessage) {
        // Taps within the guard interval return without calling back to the page. Both result
        // callbacks reset the guard, so a new attempt is allowed as soon as one finishes.
        if (!clickGuard.isIntervalElapsed()) return
        AppLogger.recordLoginType("3")
        StatisticsReporter.reportEvent("click_facebook_login")
        LoginController.getInstance().login(activity, 1, object : IThirdLoginResultListener {
            override fun onFailed(msg: String) {
                // Failures use code 101 and pass the provider message to the page as the error
                // text.
                callbackResult(message, 101, msg, null)
                AppLogger.logEvent("login_event_facebook_login", "failed $msg")
                StatisticsReporter.reportEventWithValues("facebook_login_failed", "failed $msg")
                clickGuard.reset()
            }

            override fun onSuccess(token: String) {
                val json = JSONObject()
                json.safePut("accessToken", token)
                // On success the token goes back under "accessToken"; the Google and Line handlers
                // send "idToken" instead.
                callbackResult(message, 0, "", json)
                AppLogger.logEvent("login_event_facebook_login", "success")
                StatisticsReporter.reportEventWithValues("facebook_login_success", "success")
                clickGuard.reset()
            }
        })
    }

    private fun loginWithGoogle(message: BridgeMessage) {
        if (!clickGuard.isIntervalElapsed()) return
        AppLogger.recordLoginType("2")
        StatisticsReporter.reportEvent("click_google_login")
        LoginController.getInstance().login(activity, 3, object : IThirdLoginResultListener {
            override fun onFailed(msg: String) {
                callbackResult(message, 101, msg, null)
                AppLogger.logEvent("login_event_google_login", "failed $msg")
                StatisticsReporter.reportEventWithValues("google_login_failed", "failed $msg")
                clickGuard.reset()
            }

            override fun onSuccess(token: String) {
                // Unlike the other providers, this reply also carries environmentType "3" next to
                // the token.
                val json = JSONObject().apply {
                    safePut("environmentType", "3")
                    safePut("idToken", token)
                }
                callbackResult(message, 0, "", json)
                AppLogger.logEvent("login_event_google_login", "success")
                StatisticsReporter.reportEventWithValues("google_login_success", "success")
                clickGuard.reset()
            }
        })
    }

    private fun loginWithKakao(message: BridgeMessage) {
        if (!clickGuard.isIntervalElapsed()) return
        AppLogger.recordLoginType("4")
        StatisticsReporter.reportEvent("click_kakao_login")
        LoginController.getInstance().login(activity, 4, object : IThirdLoginResultListener {
            override fun onFailed(msg: String) {
                callbackResult(message, 101, msg, null)
                AppLogger.logEvent("login_event_kaokao_login", "failed $msg")
                StatisticsReporter.reportEventWithValues("kaokao_login_failed", "failed $msg")
                clickGuard.reset()
            }

            override fun onSuccess(token: String) {
                val json = JSONObject()
                json.safePut("accessToken", token)
                callbackResult(message, 0, "", json)
                AppLogger.logEvent("login_event_kaokao_login", "success")
                StatisticsReporter.reportEventWithValues("kaokao_login_success", "success")
                clickGuard.reset()
            }
        })
    }

    /**
     * When this action was built without isHandleLoginResult, the page only gets an empty code-0
     * acknowledgement and no session is created.
     */
    private fun handleSendLoginResults(message: BridgeMessage) {
        if (!isHandleLoginResult) {
            callbackResult(message, 0, null, JSONObject())
            return
        }

        logLoginUri(message)
        val parsed = message.params.toJsonObject()
        // optInt and optLong give 0 for missing keys, so a missing state is treated as failure. If
        // params do not parse, every field is null and the blank check below fails.
        val state = parsed?.optInt("state") ?: 0
        val ndus = parsed?.optString("ndus")
        val uid = parsed?.optString("uid")
        val displayName = parsed?.optString("displayName")
        val avatarUrl = parsed?.optString("headUrl")
        val curCountry = parsed?.optString("cur_country")
        val regCountry = parsed?.optString("reg_country")
        val regTime = parsed?.optLong("reg_time")
        val controller = LoginController.getInstance()

        // Both ndus and uid are required. Without either one, the attempt is logged as failed even
        // if state is 1.
        if (ndus.isNullOrBlank() || uid.isNullOrBlank()) {
            logLoginFailed(controller, state)
            callbackResult(message, 0, null, JSONObject())
            return
        }

        if (state == 1) {
            // An existing session is torn down before Account.login stores the new one, so
            // switching accounts does not leave the old one active.
            if (Account.hasValidSession()) {
                ActivityLifecycleManager.onSwitchAccount()
                DriveContext.logoutAccount(activity)
                StatisticsReporter.reportEvent("switch_account_success")
            }

            AppLogger.logEvent("login_event_login_event_success")
            ActivityLifecycleManager.onLoginSuccess()
            StatisticsReporter.reportEventWithValues("login_success_fe", controller.getCurrentLoginType().toString())

            // The login type comes from LoginController's current type, the one set by the
            // provider flow that led here, not from the page params.
            Account.login(
                AccountInfo(
                    ndus,
                    uid,
                    avatarUrl,
                    controller.getCurrentLoginType(),
                    displayName,
                    curCountry,
                    regCountry,
                    regTimeSeconds = regTime
                )
            )
            StatisticsManager.onAccountLogin()

            // Member products are saved to ConfigManager3, and member user info is handed with the
            // uid to the registered login callback, if there is one. Each is used only when
            // present and non-blank.
            val productArray = parsed?.optJSONArray("ps_member_product")
            val userInfo = parsed?.optJSONObject("ps_member_uinfo")
            productArray?.toString()?.takeIf { it.isNotBlank() }?.let { saveProductList(it) }
            userInfo?.toString()?.takeIf { it.isNotBlank() }?.let {
                Account.getLoginResultCallback()?.invoke(it, uid)
            }

            // Posted to the main thread so the caller's callback can touch UI whatever thread the
            // bridge call came in on.
            MainThreadHelper.getHandler().post { onLogin?.invoke(true) }

            ClientMonitorEvent("login_code_monitor_v2").reportSuccess(activity.applicationContext)

            "uid $uid".d("AUTO_LOGIN")
            // ndus 为登录凭证，不输出明文
            "ndus ***".d("AUTO_LOGIN")
            "headUrl $avatarUrl".d("AUTO_LOGIN")
            "displayName $displayName".d("AUTO_LOGIN")

            // Errors from the remote config refresh are swallowed so they cannot stop the success
            // reply below.
            runCatching {
                if (!DeviceUtil.isRemoteConfigDisabled()) {
                    RemoteConfigHolder.getRemoteConfig()?.fetchAndActivate()
                }
            }

        } else {
            logLoginFailed(controller, state)
        }

        // The page always gets code 0 here, on both success and failure; the outcome shows only in
        // local state and statistics.
        callbackResult(message, 0, null, JSONObject())
    }

    private fun handleSendBindEmailResults(message: BridgeMessage) {
        val parsed = message.params.toJsonObject()
        val state = parsed?.optInt("state") ?: 0
        // Only state 1 counts as bound. The parsed params are echoed back as the result, or null
        // if they did not parse.
        onBindEmailResult?.invoke(state == 1)
        callbackResult(message, 0, null, parsed)
    }

    private fun handleIsStoreUnderReview(message: BridgeMessage) {
        // audit is 1 when the channel is enabled and 0 otherwise.
        val audit = if (ChannelManager.getInstance().isChannelEnabled()) 1 else 0
        val json = JSONObject().apply {
            safePut("audit", audit)
        }
        callbackResult(message, 0, null, json)
    }

    private fun handleLineLogin(message: BridgeMessage) {
        if (!clickGuard.isIntervalElapsed()) return
        AppLogger.recordLoginType("6")
        StatisticsReporter.reportEvent("click_line_login")
        LoginController.getInstance().login(activity, 5, object : IThirdLoginResultListener {
            override fun onFailed(msg: String) {
                callbackResult(message, 101, msg, null)
                AppLogger.logEvent("login_event_line_login", "failed $msg")
                StatisticsReporter.reportEventWithValues("line_login_failed", "failed $msg")
                clickGuard.reset()
            }

            override fun onSuccess(token: String) {
                val res = JSONObject().apply {
                    safePut("idToken", token)
                }
                callbackResult(message, 0, "", res)
                AppLogger.logEvent("login_event_line_login", "success")
                StatisticsReporter.reportEventWithValues("line_login_success", "success")
                clickGuard.reset()
            }
        })
    }

    /**
     * 处理登录信息加密
     * @param message 包含 pwd、random、seval、email、devuid、timestamp，回传 prand
     */
    private fun handleLoginInfoEncrypt(message: BridgeMessage) {
        // Missing keys give "" from optString and 0 from optLong. If params do not parse, every
        // value is null and appears as "null" in the joined string.
        val parsed = message.params.toJsonObject()
        val pwd = parsed?.optString("pwd")
        val random = parsed?.optLong("random")
        val seval = parsed?.optString("seval")
        val email = parsed?.optString("email")
        val devuid = parsed?.optString("devuid")
        val timestamp = parsed?.optString("timestamp")
        // Fields are joined with "-" in a fixed order ending in "android"; the page must use the
        // same order. For example seval "s", email "e", pwd "p", random 7, timestamp "t", devuid
        // "d" gives "s-e-p-7-t-d-android" before encoding.
        var prand = EncodeUtil.encode("$seval-$email-$pwd-$random-$timestamp-$devuid-android")
        callbackResult(message, 0, null, JSONObject().apply {
            safePut("prand", prand)
        })
    }

    /**
     * 处理获取rand
     */
    private fun handleGetRand(message: BridgeMessage) {
        val parsed = message.params.toJsonObject()
        val timestamp = parsed?.optString("timestamp")
        val response = JSONObject()

        // Without a timestamp the page gets code 101 and an empty object instead of a rand.
        if (timestamp.isNullOrBlank()) {
            callbackResult(message, 101, null, response)
        } else {
            val rand = RequestSigner.generateRand(timestamp)
            response.safePut("rand", rand)
            callbackResult(message, 0, null, response)
        }
    }

    /**
     * 登录失败上报
     */
    private fun logLoginFailed(controller: LoginController, state: Int) {
        // Reports the current provider type and the state the page sent, so missing credentials
        // and non-1 states show up in the same event.
        StatisticsReporter.reportEventWithValues("login_failed_fe", controller.getCurrentLoginType().toString(), "state $state")
        AppLogger.logEvent("login_event_login_event_failed", "state $state")
    }

    /**
     * 计划自动登录
     */
    private fun scheduleAutoLogin() {
        // Returns quietly when the parser gives nothing. Otherwise the result is replayed through
        // handleSendLoginResults after 5 s, so it goes through the same credential checks and
        // isHandleLoginResult gate as a result sent by the page.
        val uri = UriRequestParser().parse() ?: return
        val message = uri
        MainThreadHelper.getHandler().postDelayed({ autoLoginTask(message) }, 5000L)
    }

    /**
     * 记录登录 URI 到日志
     */
    private fun logLoginUri(message: BridgeMessage) {
        // Debug builds only. The call is rebuilt as a URI with the raw params, then URL-decoded so
        // the logged text can be read.
        if (DebugConfig.isDebug()) {
            val tag = "tag_login_result"
            val uriText = Uri.Builder().scheme("jaldevel").appendPath("user").appendPath(message.module)
                .appendPath(message.functionName).appendQueryParameter("params", message.params).build().toString()
            URLDecoder.decode(uriText, "UTF-8").d(tag)
        }
    }

    /**
     * 保存产品信息
     */
    private fun saveProductList(productStr: String) {
        // Stored as the raw JSON array text, overwriting any earlier list.
        ConfigManager3.getInstance().putString("key_product_list_info", productStr)
    }
}
