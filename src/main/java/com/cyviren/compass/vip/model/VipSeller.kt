package com.cyviren.compass.vip.model

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.android.billingclient.api.BillingClient
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.pay.PayProxy
import com.torsavio.united.international.pay.PurchaseProduct
import com.cyviren.compass.vip.monitor.VipPayMonitor
import com.valnetec.drive.R
import java.lang.ref.WeakReference

/**
 * Sells one VIP product through the store's billing ([PayProxy]), which answers unpaid: the
 * result always carries a billing error and no order id.
 */
@Tag("VipSeller")
class VipSeller(
    private val contextRef: WeakReference<out Activity?>,
    val productId: String,
    val googleProductId: String,
    val autoRenew: Boolean,
    val sellerType: String,
    val payParams: CommonParameters
) {

    fun getActivityReference(): WeakReference<out Activity?> = contextRef

    /** Emits one result: the store's answer for [googleProductId]. */
    fun startPay(): LiveData<VipBuyResult> {
        val activity = contextRef.get() ?: return MutableLiveData(
            VipBuyResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "", "")
        )
        val details = PayProxy(activity.applicationContext)
            .queryProductDetails(listOf(PurchaseProduct(googleProductId, autoRenew)))
        return Transformations.map(details) { _ ->
            // The billing connection offers no purchase flow, so whatever details come back,
            // nothing is bought and the result is a billing failure.
            val code = BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
            VipPayMonitor().reportPayErrno(code)
            VipBuyResult(code, activity.getString(R.string.pay_error_try_later), "")
        }
    }
}
