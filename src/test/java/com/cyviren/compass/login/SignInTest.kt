package com.cyviren.compass.login

import com.valnetec.drive.host.tap
import android.content.Intent
import android.widget.TextView
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.ui.activity.AccountWebViewActivity
import com.cyviren.compass.login.ui.activity.ResourceWebViewActivity
import com.cyviren.compass.ui.SettingActivity
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.AppServer

/** Sign-in from the launcher, and logout, against the servers' replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun aNewUserIsLedFromTheLauncherToTheLoginScreen() {
        val screen = SignIn.launch()
        assertTrue(screen is AccountWebViewActivity)
        assertFalse(Account.hasValidSession())
    }

    @Test
    fun signingInLandsOnTheMainScreenWithTheUsersNameOnTheDrawer() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        assertEquals(user.uid, Account.getUid())
        assertEquals(user.ndus, Account.getSecretKey())
        SignIn.waitFor("the user's uk from account/uinfo and name from user/getinfo") {
            Account.uk == user.uk && Account.userId == name
        }

        SignIn.openDrawer(main)
        SignIn.waitFor("the name from user/getinfo on the drawer") {
            val drawer = main.supportFragmentManager.findFragmentByTag("AboutMeFragment")?.view
            drawer?.findViewById<TextView>(R.id.nickname)?.text?.toString() == name
        }
    }

    @Test
    fun theServersOnlineFlagSetOffLoadsTheLoginPageFromTheOfflinePackage() {
        ServerConfig.instance.putBoolean("is_login_load_online", false)
        val login = SignIn.launch()
        assertTrue(shadowOf(SignIn.webView(login)).webViewClient is OfflineLoginWebViewClient)
    }

    @Test
    fun theServersOnlineFlagSetOffLoadsTheResourcePlazaFromTheOfflinePackage() {
        ServerConfig.instance.putBoolean("is_login_load_online", false)
        SignIn.startApp()
        val plaza = SignIn.start(Intent(RuntimeEnvironment.getApplication(), ResourceWebViewActivity::class.java))
        assertTrue(shadowOf(SignIn.webView(plaza)).webViewClient is OfflineLoginWebViewClient)
    }

    @Test
    fun anEmptyNameIsRefusedAndTheLoginScreenStays() {
        val login = SignIn.launch()
        val users = AppServer.store.users.size
        assertEquals(200, SignIn.submitLoginForm(login, "", "secret"))
        SignIn.waitFor("the page's answer") { true }
        assertFalse(Account.hasValidSession())
        assertTrue(SignIn.top() is AccountWebViewActivity)
        assertEquals(users, AppServer.store.users.size)
    }

    @Test
    fun logoutFromTheSettingsReturnsToTheLoginScreenAndEndsTheSession() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        SignIn.openDrawer(main)
        SignIn.waitFor("the drawer's settings entry") { main.findViewById<android.view.View>(R.id.ll_setting) != null }
        main.findViewById<android.view.View>(R.id.ll_setting).tap()
        SignIn.waitFor("the settings screen") { SignIn.top() is SettingActivity }
        SignIn.top().findViewById<android.view.View>(R.id.button_logout).tap()
        SignIn.idle()
        SignIn.clickText(ShadowDialog.getLatestDialog().window!!.decorView, main.getString(R.string.dialog_ok))

        SignIn.waitFor("the login screen") { SignIn.top() is AccountWebViewActivity }
        assertFalse(Account.hasValidSession())
        SignIn.waitFor("the session ended on the server") { AppServer.store.userByName(name)!!.ndus == null }
        assertNull(AppServer.store.userBySession(Account.getSecretKey()))
    }
}
