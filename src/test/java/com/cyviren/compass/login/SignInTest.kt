package com.cyviren.compass.login

import com.cyviren.compass.account.Account
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer

/** Sign-in from the launcher against the servers' replacement. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun aNewUserIsLedFromTheLauncherToTheLoginScreen() {
        val screen = SignIn.launch()
        assertEquals("AccountWebViewActivity", screen.javaClass.simpleName)
        assertFalse(Account.hasValidSession())
    }

    @Test
    fun signingInLandsOnTheMainScreenSignedIn() {
        val name = SignIn.newName()
        SignIn.signIn(name)
        assertTrue(Account.hasValidSession())
        val user = AppServer.store.userByName(name)!!
        assertEquals(user.uid, Account.getUid())
        assertEquals(user.ndus, Account.getSecretKey())
    }
}
