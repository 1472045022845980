package com.valnetec.drive.account

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cyviren.compass.business.widget.dialog.AboveInputDialog
import com.valnetec.drive.R
import com.cyviren.compass.account.Account
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.AppServer

/** Personal info from the drawer: the user name is changed there; an empty one is refused. */
@RunWith(RobolectricTestRunner::class)
class PersonalInfoTest {

    private fun save(dialog: AboveInputDialog, name: String) {
        dialog.editText.setText(name)
        var button: Button? = null
        fun find(v: View) {
            if (v is Button) button = v
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { find(v.getChildAt(it)) }
        }
        find(dialog.window!!.decorView)
        button!!.performClick()
    }

    @Test
    fun changeUserName() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        // the user renames once the main screen has loaded the user's info (a refresh in flight would bring the old name back)
        SignIn.waitFor("the user's info loaded") { AppServer.area(server.AccountArea::class.java).infoAnswered.get() > 0 && Account.userId == name }
        main.findViewById<View>(R.id.nickname).performClick()
        val info = Screens.open("PersonalInfoActivity")
        info.findViewById<View>(R.id.ll_nickname).performClick()
        SignIn.idle()
        val dialog = ShadowDialog.getLatestDialog() as AboveInputDialog

        save(dialog, "  ")
        val refused = info.getString(R.string.personal_uname_txt_err_other)
        SignIn.waitFor("the empty name refused") { refused in Screens.texts(dialog.window!!.decorView) }
        assertEquals(name, user.displayName)

        save(dialog, "Ada Lovelace")
        SignIn.waitFor("the name saved") { !dialog.isShowing }
        assertEquals("Ada Lovelace", user.displayName)
        SignIn.waitFor("the account holds the new name") { Account.userId == "Ada Lovelace" }
        Screens.leave(info)
        main.findViewById<View>(R.id.nickname).performClick()
        val reopened = Screens.open("PersonalInfoActivity")
        assertEquals("Ada Lovelace", reopened.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }
}
