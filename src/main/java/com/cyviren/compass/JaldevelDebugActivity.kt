/*
 * Debug-only screen whose buttons each fire one test action by hand, such as opening URLs, routing
 * deep links, toggling stored config flags, copying identifiers to the clipboard and running
 * bridge actions. onCreate closes the screen at once unless DebugConfig reports a debug build, and
 * only then wires the handlers; onNewIntent repeats that check. Most handlers read their EditText
 * at click time, so the text current when the button is pressed is used. The URL-scheme button is
 * bound through initDebugConfig, while the auth-invalidating button is bound in onStart and so is
 * bound again on every start.
 */
package com.cyviren.compass

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.appsflyer.AppsFlyerLib
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.debug.config.DebugConfig
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.webplayer.account.repo.AccountRepo
import com.cyviren.compass.ads.AdDebugActivity
import com.cyviren.compass.business.paths.FeHostConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.cloudimage.backupstatus.HybridActionFactory
import com.cyviren.compass.crash.GaeaDebugActivity
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.deeplink.RouteTable
import com.cyviren.compass.main.LaunchCounter
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import com.cyviren.compass.vip.jsbridge.BuyProductBridge
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import com.jaldevel.drive.VipTest

class JaldevelDebugActivity : FragmentActivity() {
    companion object {
        const val KEY_LOCALE_VALUE = "locale_value"
        const val KEY_LOCALE = "locale"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jaldevel_debug)

        // The layout is already set, but in a non-debug build the screen closes and returns here,
        // so no button gets a listener.
        if (!DebugConfig.isDebug()) {
            finish()
            return
        }

        PermissionChecker(this).requestByType(11)

        initDebugConfig()

        findViewById<Button>(R.id.btn_test).setOnClickListener {
            val url = findViewById<EditText>(R.id.edt_url).text.toString()
            CommonWebViewActivity.startActivity(this, url)
        }

        findViewById<Button>(R.id.tv_logo).setOnClickListener {
            val counter = LaunchCounter()
            // The stored launch count is reduced modulo 3, so a non-negative count maps to 0, 1 or
            // 2; for example, a count of 7 gives 1, which is passed to LaunchCounter.trigger.
            val index =
                ConfigManager3.getInstance().getInt("user_launch_app_time", 0) % 3L
            counter.trigger(index.toLong())
        }

        findViewById<Button>(R.id.btn_fe_host_save).setOnClickListener {
            // The EditText is read twice, once to save the host and once for the toast, so both
            // use the same current text.
            FeHostConfig.setFeHost(findViewById<EditText>(R.id.edt_fe_host).text.toString())
            ToastUtils.showToast("FE相关页面的地址已改为(重启APP失效):${findViewById<EditText>(R.id.edt_fe_host).text}")
        }

        findViewById<Button>(R.id.btn_google_ad_id).setOnClickListener {
            // The advertising ID lookup is blocking and may not run on the main thread, so it runs
            // on a new thread and posts its toasts back through the main handler.
            val thread = Thread {
                MainHandlerHolder.getMainHandler().post {
                    ToastUtils.showToast("正在获取广告id")
                }
                try {
                    val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
                    ClipboardUtils.copyText(advertisingIdInfo.id, this)
                    MainHandlerHolder.getMainHandler().post {
                        ToastUtils.showToast("广告id已经复制到剪贴板")
                    }
                } catch (exception: Exception) {
                    // Any failure, for example when the ID cannot be fetched, is only logged, and
                    // no success toast is shown.
                    e(exception)
                }

            }
            // The tag string is passed to GaeaExceptionCatcher before the thread starts.
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.JaldevelDebugActivity#onCreate\$lambda-6#92")
            thread.start()
        }

        findViewById<Button>(R.id.btn_ads_test).setOnClickListener {
            val intent = Intent(this, AdDebugActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btn_open_test).setOnClickListener {
            // Reads and flips the stored is_test_model flag; the same flag gates the FCM token
            // button below.
            val value = ConfigManager2.getInstance().getBoolean("is_test_model", false)
            ConfigManager2.getInstance().putBoolean("is_test_model", !value)
            ToastUtils.showToast("测试功能开关（重启生效):${!value}")
        }

        findViewById<Button>(R.id.bt_router).setOnClickListener {
            val url = findViewById<EditText>(R.id.et_router).text.toString().trim()
            val config = RouteTable.buildUri(url)
            DeepLinkRouter(this).route(config)
        }

        findViewById<Button>(R.id.btnStartGuide).setOnClickListener {
            // Empty or non-numeric input makes toIntOrNull return null, so the click is ignored
            // without any message.
            val sceneId = findViewById<EditText>(R.id.etSceneId).text?.toString()
                ?.toIntOrNull() ?: return@setOnClickListener

            BusinessGuideActivity.launchGuide(
                context = this,
                sceneId = sceneId
            )
        }

        findViewById<Button>(R.id.btn_gaea_test).setOnClickListener {
            val intent = Intent(this, GaeaDebugActivity::class.java)
            startActivity(intent)
        }

        val afId = AppsFlyerLib.getInstance().getAppsFlyerUID(this)
        d(afId, "af_id")

        findViewById<Button>(R.id.btn_buy).setOnClickListener {
            // Builds a fixed buyProduct message whose data is the Gson JSON of a VipTest, then
            // executes it directly through BuyProductBridge.
            val bridgeMessage = BridgeMessage()
            bridgeMessage.functionName = "buyProduct"
            bridgeMessage.id = "123"
            val vipTest = VipTest(true, "5915484782241760679", "month_sub_10")
            val json = Gson().toJson(vipTest)
            bridgeMessage.data = json

            val buyProductBridge = BuyProductBridge(this)
            buyProductBridge.execute(bridgeMessage)
        }

        findViewById<Button>(R.id.bt_action).setOnClickListener {
            val url = findViewById<EditText>(R.id.et_action).text.toString().trim()
            val func = findViewById<EditText>(R.id.et_function).text.toString().trim()
            // Both the action URL and the function name are required; if either is blank after
            // trimming, a toast is shown and nothing runs.
            if (url.isEmpty() || func.isEmpty()) {
                ToastUtils.showToast("请输入完整信息")
                return@setOnClickListener
            }
            val bridgeMessage = BridgeMessage()
            bridgeMessage.functionName = func
            bridgeMessage.data = ""
            val action = HybridActionFactory().createAction(url, this)
            // createAction may return null, and then the click does nothing.
            action?.execute(bridgeMessage)
        }

        findViewById<Button>(R.id.btn_device_score).setOnClickListener {
            // The stored score is overwritten with -1 before the check runs, and the check's
            // return value is not used.
            ConfigManager2.getInstance().putInt("device_performance_score", -1)
            DevicePerformanceChecker.isLowPerformanceDevice(this)

        }

        findViewById<Button>(R.id.btn_enable_webview_debug).setOnClickListener {
            // This switch is process-wide, so it applies to every WebView in the app until the
            // process ends.
            WebView.setWebContentsDebuggingEnabled(true)
            ToastUtils.showToast("设置成功")
        }

        findViewById<Button>(R.id.btn_get_fcm_token).setOnClickListener {
            // This only works while is_test_model is on; when it is off, the click does nothing.
            if (ConfigManager2.getInstance().getBoolean("is_test_model")) {
                val config = ConfigManager3.getInstance().getString("fcm_token_key")
                // A failing clipboard copy is swallowed, so the toast appears even if nothing was
                // copied.
                runCatching {
                    ClipboardUtils.copyText(config, this)
                }
                ToastUtils.showToast("FCM Token已打印\n已复制到粘贴板")
            }
        }
    }

    private fun initSchemeConfig() {
        findViewById<Button>(R.id.bt_url).setOnClickListener {
            val url = findViewById<EditText>(R.id.et_url).text?.toString() ?: return@setOnClickListener
            runCatching {
                val uri = Uri.parse(url.trim())
                val intent = Intent()
                intent.setDataAndNormalize(uri)
                startActivity(intent)
            }
        }
    }

    private fun initDebugConfig() {
        initSchemeConfig()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The same debug guard as onCreate, because a reused instance can receive new intents.
        if (!DebugConfig.isDebug()) {
            finish()
            return
        }

        initDebugConfig()
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Bound here rather than in onCreate, so the listener is set again on each start; it applies
     * even though onCreate may have called finish.
     */
    override fun onStart() {
        super.onStart()
        findViewById<Button>(R.id.btnMakeYoutubeAuthInvalid).setOnClickListener {
            AccountRepo.getInstance().makeAuthInvalid()

        }
    }
}
