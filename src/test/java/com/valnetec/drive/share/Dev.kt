package com.valnetec.drive.share

import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.ui.MainActivity
import com.valnetec.drive.host.SignIn
import org.robolectric.Robolectric
import server.AppServer

/** TEMPORARY until SignIn.signIn works on main: signs the user in directly and opens the main screen. */
object Dev {
    fun signIn(name: String): MainActivity {
        SignIn.startApp()
        val user = AppServer.store.signIn(name, "secret")!!
        Account.login(AccountInfo(nduss = user.ndus, uid = user.uid, uk = user.uk))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SignIn.idle()
        return main
    }
}
