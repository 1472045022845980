package com.valnetec.drive.account

import com.valnetec.drive.host.tap
import android.view.View
import android.webkit.WebView
import com.cyviren.compass.vip.VipInfoManager
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer

/** The VIP page from the drawer shows the products; buying one ends unpaid (the billing answers unpaid). */
@RunWith(RobolectricTestRunner::class)
class VipTest {

    @Test
    fun productsShownAndPurchaseStaysUnpaid() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.ll_vip_area).tap()
        val page = Screens.open("VipWebActivity")
        val web = page.window.decorView.let { root ->
            var found: WebView? = null
            fun walk(v: View) {
                if (v is WebView) found = v
                if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
            }
            walk(root)
            found!!
        }
        // the web view's part: the page the app asked for, as the server gives it
        val html = OkHttpClient().newCall(Request.Builder().url(shadowOf(web).lastLoadedUrl).build()).execute()
            .use { it.body!!.string() }
        listOf("Premium 1 month", "Premium 3 months", "Premium 1 year").forEach { assertTrue(it, it in html) }

        // a tap on the first product's buy link: the page calls the app's pay bridge
        val buy = Regex("href=\"(moder://[^\"]+)\"").find(html)!!.groupValues[1]
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, buy))
        val unpaid = page.getString(R.string.pay_error_try_later)
        SignIn.waitFor("the purchase's answer") { ShadowToast.getTextOfLatestToast() == unpaid }
        SignIn.waitFor("the page told") { shadowOf(web).lastEvaluatedJavascript?.contains("\\\"code\\\":101") == true }

        // nothing was bought: the member is still not VIP, on the server and in the app
        val member = OkHttpClient().newCall(Request.Builder()
            .url(AppServer.url() + "/rest/2.0/membership/proxy/user?method=query")
            .header("Cookie", "ndus=" + AppServer.store.userByName(name)!!.ndus).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        assertEquals(0, member.getJSONObject("data").getJSONObject("member_info").getInt("is_vip"))
        assertFalse(VipInfoManager.isVip())
    }
}
