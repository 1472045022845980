/*
 * Provides a debug-only screen that feeds test input into the app. onCreate inflates the layout,
 * finishes at once when DebugLog is not in debug mode, and otherwise binds each button to one
 * tool: web pages, routing, test flags, the advertising ID, purchases, hybrid actions and
 * performance scoring. onStart binds the account-reset button, and onNewIntent rechecks debug mode
 * and rebinds the scheme-jump button. Each lifecycle method runs inside runCatching, and failures
 * go to GaeaExceptionCatcher.handler.
 */
package com.jaldevel.drive

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.appsflyer.AppsFlyerLib
import com.jaldevel.drive.action.ActionFactory
import com.jaldevel.drive.ads.AdDebugActivity
import com.jaldevel.drive.business.config.BanCodeFormatter
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.crash.GaeaDebugActivity
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.main.LaunchTimeDebugger
import com.jaldevel.drive.monitor.performance.DevicePerformanceUtils
import com.jaldevel.drive.permission.request.PermissionRequester
import com.jaldevel.drive.router.Router
import com.jaldevel.drive.router.UriParser
import com.jaldevel.drive.ui.webview.hybrid.param.HybridUrlParam
import com.jaldevel.drive.vip.purchase.VipPurchaser
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.thread.MainThreadHandler
import com.torsavio.united.international.webplayer.account.repo.AccountRepo

/**
 * 用于debug时候，向应用输入数据用的
 */
class JaldevelDebugActivity : FragmentActivity() {
    /**
     * The whole body, including super.onCreate, sits in runCatching, so any throw is handed to
     * GaeaExceptionCatcher instead of crashing the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.jaldevel_debug_layout)
            // The layout is set before this check, so in non-debug mode the screen inflates and
            // then finishes. The return exits onCreate itself, because runCatching is inline.
            if (!DebugLog.isDebug()) {
                finish()
                return
            }
            val permissionRequester = PermissionRequester(this)
            permissionRequester.request(11)

            initDebugConfig()
            findViewById<Button>(R.id.js_get_button).setOnClickListener {
                val url = findViewById<EditText>(R.id.js_get_edt).text.toString()
                CommonWebViewActivity.startActivity(this, url)
            }
            findViewById<Button>(R.id.launch_time_button).setOnClickListener {
                val launchTime = LaunchTimeDebugger()
                // The stored launch count is reduced modulo 3, so the value cycles through 0 to 2;
                // for example, 7 becomes 1, and a missing key gives 0.
                launchTime.setLaunchTimes((AppConfig.getPrefs().getInt("user_launch_app_time", 0) % 3).toLong())
            }
            findViewById<Button>(R.id.ban_js_button).setOnClickListener {
                BanCodeFormatter.instance.setFeUrl(findViewById<EditText>(R.id.ban_url_edt).text.toString())
                ToastUtils.show("FE相关页面的地址已改为(重启APP失效):${findViewById<EditText>(R.id.ban_url_edt).text}")
            }
            findViewById<Button>(R.id.ads_id_button).setOnClickListener {
                // The advertising-ID lookup blocks, so it runs on a new thread, and toasts are
                // posted back to the main thread through MainThreadHandler.
                Thread {
                    MainThreadHandler.getHandler().post {
                        ToastUtils.show("正在获取广告id")
                    }
                    try {
                        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
                        SpannableTextUtils.saveAdvertisingId(adInfo.id, this@JaldevelDebugActivity)
                        MainThreadHandler.getHandler().post {
                            ToastUtils.show("广告id已经复制到剪贴板")
                        }
                    } catch (e: Exception) {
                        // Failures are only logged, and no toast reports them.
                        e(e)
                    }
                }.start()
            }
            findViewById<Button>(R.id.acceleration_test).setOnClickListener {
                startActivity(Intent(this, AdDebugActivity::class.java))
            }
            findViewById<Button>(R.id.test_model_btn).setOnClickListener {
                // Flips the stored flag, which defaults to false; an absent key therefore becomes
                // true.
                val oldIsTest = ConfigStore2.getPrefs().getBoolean("is_test_model", false)
                ConfigStore2.getPrefs().putBoolean("is_test_model", !oldIsTest)
                ToastUtils.show("测试功能开关（重启生效）:${!oldIsTest}")
            }
            findViewById<Button>(R.id.duboxtest_router_btn).setOnClickListener {
                // The typed text is trimmed, parsed by UriParser and handed to a new Router bound
                // to this activity.
                val uri = UriParser.parse(findViewById<EditText>(R.id.duboxtest_router_edt).text.toString().trim())
                val router = Router(this)
                router.route(uri)
            }
            findViewById<Button>(R.id.vip_ad_btn).setOnClickListener {
                // Input that is not an integer is ignored silently; for example, "3" launches the
                // guide with guideType 3, while "abc" does nothing.
                findViewById<EditText>(R.id.vip_ad_edt).text?.let { editable ->
                    editable.toString().toIntOrNull()?.let { value ->
                        BusinessGuideActivity.launch(this, guideType = value)
                    }
                }
            }
            findViewById<Button>(R.id.gaea_test).setOnClickListener {
                startActivity(Intent(this, GaeaDebugActivity::class.java))
            }
            d(AppsFlyerLib.getInstance().getAppsFlyerUID(this), "af_id")

            findViewById<Button>(R.id.vip_buy_btn).setOnClickListener {
                val vipPurchaser = VipPurchaser(this)

                // Builds a fixed buyProduct request whose param is a VipTest serialized by Gson
                // under the keys isAutoRenew, productId and googleProductId.
                val hybridUrlParam = HybridUrlParam().apply {
                    name = "buyProduct"
                    id = "123"
                    param = Gson().toJson(
                        VipTest(true, "5915484782241760679", "month_sub_10")
                    )
                }

                vipPurchaser.purchase(hybridUrlParam)
            }

            findViewById<Button>(R.id.copy_js_btn).setOnClickListener {
                val jsonParam = findViewById<EditText>(R.id.copy_js_json_edt).text.toString().trim()
                val methodName = findViewById<EditText>(R.id.copy_js_json_name_edt).text.toString().trim()
                // Both fields must be non-empty after trimming; otherwise a toast is shown and
                // nothing runs.
                if (jsonParam.isEmpty() || methodName.isEmpty()) {
                    ToastUtils.show("请输入完整信息")
                    return@setOnClickListener
                }
                val params = HybridUrlParam().apply {
                    name = methodName
                    // The JSON is passed to the handler as the param.
                    param = jsonParam
                }
                // create can return null for a method name it does not map, and in that case
                // handle is skipped.
                val actionFactory = ActionFactory().create(methodName, this)
                actionFactory?.handle(params)
            }

            findViewById<Button>(R.id.device_performance_btn).setOnClickListener {
                // The stored score is overwritten with -1 before evaluate runs.
                ConfigStore2.getPrefs().putInt("device_performance_score", -1)
                DevicePerformanceUtils.evaluate(this)
            }
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    /**
     * The reset button is bound here rather than in onCreate, so it is rebound on every start;
     * tapping it clears the AccountRepo cache.
     */
    override fun onStart() {
        runCatching {
            super.onStart()
            findViewById<Button>(R.id.reset_account_btn).setOnClickListener {
                AccountRepo.instance.cache.clear()
            }

        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }

    }

    /**
     * Rechecks debug mode and rebinds only the scheme-jump button; the other listeners from
     * onCreate stay in place.
     */
    override fun onNewIntent(intent: Intent?) {
        runCatching {
            super.onNewIntent(intent)
            if (!DebugLog.isDebug()) {
                finish()
                return
            }
            initDebugConfig()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    private fun initDebugConfig() {
        initSchemeConfig()
    }

    private fun initSchemeConfig() {
        // setDataAndNormalize normalizes the URI, such as lowercasing its scheme, and the intent
        // carries no action. A parse or launch failure is swallowed by runCatching without any
        // message.
        findViewById<Button>(R.id.send_btn).setOnClickListener {
            runCatching {
                findViewById<EditText>(R.id.jump_schema_et).text?.toString()?.let {
                    val uri = Uri.parse(it.trim())
                    val intent = Intent()
                    intent.setDataAndNormalize(uri)
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        const val KEY_LOCALE = "locale"
        const val KEY_LOCALE_VALUE = "locale_value"
    }
}
