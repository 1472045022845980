package com.valnetec.drive.account

import android.app.Activity
import android.os.Looper
import android.view.View
import com.cyviren.compass.business.widget.textview.PasswordTextView
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.AppServer
import java.time.Duration

/** The safebox from the drawer: a password is set; locked, a wrong password does not open it. */
@RunWith(RobolectricTestRunner::class)
class SafeboxTest {

    private fun enter(screen: Activity, digits: String) {
        val view = screen.findViewById<PasswordTextView>(R.id.passwordView)
        digits.forEach { view.appendWord(it - '0') }
        // the entry completes as its last digit is masked again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** From the drawer to the safebox's introduction, then the password set twice: the box opens. */
    private fun setUp(main: Activity, password: String): Activity {
        main.findViewById<View>(R.id.setting_safebox).performClick()
        val intro = Screens.open("SafeBoxIntroduceActivity")
        intro.findViewById<View>(R.id.iv_safeAgreement).performClick()
        intro.findViewById<View>(R.id.tv_open).performClick()
        val setting = Screens.open("SafeBoxPwdSettingActivity")
        enter(setting, password)
        enter(setting, password)
        return Screens.open("MySafeBoxActivity")
    }

    /** "Lock now" from the box's menu, then the box is left. */
    private fun lock(box: Activity) {
        val menu = (box as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentByTag("SafeBoxFragmentTag") as com.cyviren.compass.safebox.activity.MySafeBoxFragment
        menu.onItemClick(514)
        Screens.leave(box)
    }

    /** From the drawer, the locked box asks for its password; [password] is entered. */
    private fun unlock(main: Activity, password: String): Activity {
        main.findViewById<View>(R.id.setting_safebox).performClick()
        return Screens.open("SafeBoxUnlockActivity").also { enter(it, password) }
    }

    private fun listed(box: Activity): List<String> = Screens.texts(box.window.decorView)

    @Test
    fun theRightPasswordOpensTheBoxAndListsItsFiles() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        lock(setUp(main, "2580"))
        user.files.put("/_pcs_.safebox/notes.txt", "kept apart".toByteArray())

        val unlock = unlock(main, "2580")
        val box = Screens.open("MySafeBoxActivity")
        assertTrue("the unlock page closes", unlock.isFinishing)
        SignIn.waitFor("the box's file listed") { "notes.txt" in listed(box) }
    }

    @Test
    fun setPasswordThenLockedAndAWrongPasswordRefused() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        val box = setUp(main, "2580")
        assertNotNull("the box is made on the server", user.files.get("/_pcs_.safebox"))

        // "lock now" from the box's menu, then left: it is locked: a wrong password shows its message
        // and does not unlock
        lock(box)
        val unlock = unlock(main, "1111")
        SignIn.waitFor("the wrong password's message") {
            unlock.findViewById<View>(R.id.tv_passwordError).visibility == View.VISIBLE
        }
        assertFalse("a wrong password does not unlock", unlock.isFinishing)
    }
}
