/*
 * Web page calls reach execute, and only the buyProduct function starts a purchase. The call's
 * JSON params are checked, then wrapped with the activity and account parameters into a VipSeller.
 * That VipSeller is handed to an activity-scoped VipBuyViewModel. Each VipBuyResult its LiveData
 * emits is sent back to the page with the server order number.
 */
package com.cyviren.compass.vip.jsbridge

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.webview.BaseHybridAction
import com.cyviren.compass.log.trackError
import com.cyviren.compass.log.trackEvent
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.ui.webview.hybrid.action.BridgeMessage
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.vip.model.VipBuyResult
import com.cyviren.compass.vip.model.VipSeller
import com.cyviren.compass.vip.monitor.VipPayMonitor
import com.cyviren.compass.vip.ui.buy.VipBuyViewModel
import com.torsavio.united.core.util.JsonUtils
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * 处理网页发来的 buyProduct 调用，发起会员购买并把结果回传给网页
 */
class BuyProductBridge(private val activity: FragmentActivity) : BaseHybridAction() {

    private fun startBuyProduct(message: BridgeMessage) {
        // The click is logged before the parameters are checked, so invalid calls are counted as
        // clicks too.
        trackEvent(
            orderId = "-1",
            keyEvent = "key_vip_pay_user_click_buy",
            extraInfo = "buyProduct",
            from = "",
            isSuccess = true
        )
        val param: JSONObject? = JsonUtils.toJsonObject(message.params)
        // optBoolean gives false for a missing key, so isAutoRenew is null only when the params
        // could not be turned into a JSON object.
        val isAutoRenew: Boolean? = param?.optBoolean("isAutoRenew")
        val productId: String? = param?.optString("productId")
        val googleProductId: String? = param?.optString("googleProductId")
        // optString gives "" for a missing key, so "android_un_know" is used only when param is
        // null, not when from is merely absent.
        val from: String = param?.optString("from") ?: "android_un_know"

        // Bad input answers the page with code 101 and the raw params, logs an error, and reports
        // errno 100001 before stopping.
        if (isAutoRenew == null || productId.isNullOrBlank() || googleProductId.isNullOrBlank()) {
            val pararms = JSONObject()
            sendResult(message, 101, "params error ${message.params}", pararms)
            trackError(
                orderId = "-1",
                keyEvent = "key_vip_pay_hybrid_invoke",
                extraInfo = "param.mParams = ${message.params}",
                from = "params error"
            )
            VipPayMonitor().reportPayErrno(100001)
            return
        }

        val vipSeller = VipSeller(
            WeakReference(activity),
            productId, googleProductId, isAutoRenew, from,
            Account.instance.buildCommonParameters(activity)
        )
        val curApplication = activity.application
        // AppViewModelFactory.getInstance takes a BaseApplication, so any other application type
        // is rejected here with an IllegalStateException.
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        val viewModelProvider = ViewModelProvider(
            activity,
            AppViewModelFactory.getInstance(curApplication)
        )
        val viewModel = viewModelProvider.get(VipBuyViewModel::class.java)
        val liveData = viewModel.buy(vipSeller)
        // observeForever has no lifecycle owner, so results are delivered even while the activity
        // is not started.
        liveData.observeForever { vipBuyResult: VipBuyResult ->
            onSellerResult(message, vipBuyResult)
        }
    }

    override fun execute(message: BridgeMessage?) {
        if (message == null) {
            return
        }
        if ("buyProduct" == message.functionName) {
            startBuyProduct(message)
        }
    }

    private fun onSellerResult(
        message: BridgeMessage,
        vipBuyResult: VipBuyResult
    ) {
        val params = JSONObject()
        JsonUtils.putValue(params, "orderNo", vipBuyResult.serverOrderId)
        // Code 0 with "success" is sent when isPayRetryable is true; otherwise code 101 carries
        // the result's msg.
        if (vipBuyResult.isPayRetryable()) {
            sendResult(message, 0, "success", params)
        } else {
            sendResult(message, 101, vipBuyResult.msg, params)
        }
    }

}
