/*
 * Answers a web page's bridge requests, chosen by the message's action name, with device, app and
 * account data, or by starting actions on the host activity. Each handler parses the message
 * params as JSON, fills a JSONObject and returns it through sendResult from BaseHybridAction, with
 * code 0 on success. The "paymentSettings" branch, unknown actions and a null message send no
 * reply, so the page receives nothing for them.
 */
package com.cyviren.compass.home.domain.action

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.appsflyer.AppsFlyerLib
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.os.livedata.observeValue
import com.torsavio.united.core.util.putValue
import com.torsavio.united.core.util.toJsonObject
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.sharelink.component.shareText
import com.cyviren.compass.statistics.SelectableItem
import com.cyviren.compass.ui.webview.bridge.model.BridgeMessage
import com.cyviren.compass.util.GalaxySwitch
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.VipPageLauncher
import org.json.JSONArray
import org.json.JSONObject

class DevAction(private val activity: FragmentActivity) : BaseHybridAction() {

    override fun execute(bridgeMessage: BridgeMessage?) {
        bridgeMessage ?: return
        when (bridgeMessage.action) {
            "getClientVersion" -> {
                sendClientVersion(bridgeMessage)
            }

            "systemShare" -> {
                shareSystem(bridgeMessage)
            }

            "getCuid" -> {
                sendCuid(bridgeMessage)
            }

            "paymentSettings" -> {
                VipPageLauncher.launchPaymentSettings(activity)
            }

            "launchApp" -> {
                launchApp(bridgeMessage)
            }

            "getGoogleProducts" -> {
                getGoogleProductsPrice(bridgeMessage)
            }

            "getLang" -> {
                sendLang(bridgeMessage)
            }

            "getDevTime" -> {
                sendDevTime(bridgeMessage)
            }

            "getAutoBackupStatus" -> {
                sendAutoBackupStatus(bridgeMessage)
            }

            "appsflyerReport" -> {
                reportAppsFlyer(bridgeMessage)
            }

            else -> {}
        }
    }

    private fun sendDevTime(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        // Reports the device clock in epoch milliseconds.
        res.putValue("devTime", System.currentTimeMillis())
        sendResult(bridgeMessage, 0, null, res)
    }

    private fun sendLang(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        res.putValue("lang", LocaleUtils.getLanguage())
        sendResult(bridgeMessage, 0, null, res)
    }

    private fun sendCuid(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        val application = BaseShellApplication.getContext()
        res.putValue("cuid", GalaxySwitch(application).getCuid())
        sendResult(bridgeMessage, 0, null, res)
    }

    private fun getGoogleProductsPrice(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        val params = bridgeMessage.params.toJsonObject()
        // If "product_ids" is missing, the size falls to 0 and the id list stays empty, so
        // products come back only when "all" is true.
        val productIdArray: JSONArray? = params?.optJSONArray("product_ids")
        val productIdArraySize = productIdArray?.length() ?: 0
        val productIdList: MutableList<String> = mutableListOf()
        for (i in 0 until productIdArraySize) {
            productIdArray?.optString(i)?.let { productIdList.add(it) }
        }
        // When "all" is true, every known product is returned and the id list is ignored;
        // otherwise only products whose productId is in the list are returned.
        val all = params?.optBoolean("all") ?: false

        // The reply is built and sent inside the observer, so it waits until the price live data
        // delivers a value.
        VipInfoManager.getProductPriceLiveData().observeValue {
            val productsArray = JSONArray()
            if (all) {
                it?.forEach { productsArray.put(it.toJson()) }
            } else {
                it?.filter { productIdList.contains(it.productId) }
                    ?.forEach { productsArray.put(it.toJson()) }

            }
            res.putValue("products", productsArray)
            sendResult(bridgeMessage, 0, null, res)
        }
    }

    private fun launchApp(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        val params = bridgeMessage.params.toJsonObject()
        // Missing keys read as blank here, so a request with neither key gets code 1004 and
        // nothing is started.
        val scheme = params?.optString("scheme") ?: ""
        val url = params?.optString("url") ?: ""
        if (scheme.isBlank() && url.isBlank()) {
            sendResult(bridgeMessage, 1004, null, res)
            return
        }
        // The intent starts from the scheme, and the url is tried only when no installed activity
        // resolves it; for example, the scheme of an app that is not installed plus a web link
        // means the data is swapped to the url and that link is started instead.
        val schemeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(scheme))
        schemeIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the component and selector leaves resolution to the data and the BROWSABLE
        // category alone.
        schemeIntent.setComponent(null)
        schemeIntent.setSelector(null)
        val pm = activity.packageManager
        val activities = pm.queryIntentActivities(schemeIntent, 0)
        // Fall back to the url when no app handles the scheme
        if (activities.isEmpty()) {
            schemeIntent.setData(Uri.parse(url))
        }
        try {
            activity.startActivity(schemeIntent)
        } catch (e: ActivityNotFoundException) {
            e.e()
            ToastUtils.showToast(R.string.app_not_install)
            sendResult(bridgeMessage, 101, null, res)
            return
        }
        sendResult(bridgeMessage, 0, null, res)
    }

    private fun shareSystem(bridgeMessage: BridgeMessage) {
        val params = bridgeMessage.params.toJsonObject()
        val content: String? = params?.optString("content")
        // Blank or missing content skips the share, but the page still gets code 0.
        if (!content.isNullOrBlank()) {
            shareText(activity, content)
        }
        sendResult(bridgeMessage, 0, null, JSONObject())
    }

    private fun sendAutoBackupStatus(bridgeMessage: BridgeMessage) {
        val res = JSONObject()
        // Reads the "photo_auto_backup" flag from ConfigManager3, which is false when unset.
        val status = ConfigManager3.getInstance().getBoolean("photo_auto_backup", false)
        res.putValue("status", status)
        sendResult(bridgeMessage, 0, null, res)
    }

    private fun reportAppsFlyer(bridgeMessage: BridgeMessage) {
        val params = bridgeMessage.params.toJsonObject()
        val key: String? = params?.optString("key")
        val isReportFb: Boolean? = params?.optBoolean("isReportFb")
        // key is null only when the params could not be parsed; a blank key logs nothing, and code
        // 0 is sent in every case.
        key?.let {
            if (key.isNotBlank()) {
                // Only an explicit true goes to SelectableItem.logAll; false or a missing flag
                // sends the key as an AppsFlyer event with no values.
                if (isReportFb == true) {
                    //中间层Fb事件
                    SelectableItem(key).logAll()
                }else {
                    AppsFlyerLib.getInstance().logEvent(BaseApplication.getInstance(), key, null)
                }
            }
        }
        sendResult(bridgeMessage, 0, null, JSONObject())
    }


    private fun sendClientVersion(bridgeMessage: BridgeMessage) {
        val params = JSONObject()
        params.putValue("clientType", "1")
        params.putValue("clientVersion", ApkInstallUtils.getVersionName(activity))
        sendResult(bridgeMessage, 0, null, params)
    }
}
