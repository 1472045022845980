package com.cyviren.compass.vip.model

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.jaldevel.drive.network.base.CommonParameters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class VipSellerTest {

    private fun seller(activity: Activity?) = VipSeller(
        WeakReference(activity), "p1", "gp1", true, "15", CommonParameters("sk", "token")
    )

    private fun resultOf(seller: VipSeller): VipBuyResult? {
        var result: VipBuyResult? = null
        seller.startPay().observeForever { result = it }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun billingNeverReportsAPurchase() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val result = resultOf(seller(controller.get()))!!
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, result.code)
        assertFalse(result.isPayRetryable())
        assertEquals("", result.serverOrderId)
        controller.pause().stop().destroy()
    }

    @Test
    fun goneActivityIsAFailureToo() {
        val result = resultOf(seller(null))!!
        assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR, result.code)
        assertFalse(result.isPayRetryable())
    }
}
