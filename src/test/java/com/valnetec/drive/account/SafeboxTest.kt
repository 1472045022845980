package com.valnetec.drive.account

import com.valnetec.drive.host.tap
import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.cyviren.compass.business.widget.textview.PasswordTextView
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    /**
     * Signed in, once the main screen's refresh of the user's info has landed: it holds whether the user has a box, and
     * an answer given before the password is set that lands after it would take the app's "box made" back.
     */
    private fun signIn(name: String = SignIn.newName(), password: String = "secret"): Activity =
        SignIn.signIn(name, password).also {
            SignIn.waitFor("the user's info loaded") { ConfigManager3.getInstance().contains("key_safe_box_pwd_already_init") }
        }

    private fun enter(screen: Activity, digits: String) {
        val view = screen.findViewById<PasswordTextView>(R.id.passwordView)
        digits.forEach { view.appendWord(it - '0') }
        // the entry completes as its last digit is masked again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** From the drawer to the safebox's introduction, then the password set twice: the box opens. */
    private fun setUp(main: Activity, password: String): Activity {
        SignIn.openDrawer(main as com.cyviren.compass.ui.MainActivity)
        main.findViewById<View>(R.id.setting_safebox).tap()
        val intro = Screens.open("SafeBoxIntroduceActivity")
        intro.findViewById<View>(R.id.iv_safeAgreement).tap()
        intro.findViewById<View>(R.id.tv_open).tap()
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
        SignIn.openDrawer(main as com.cyviren.compass.ui.MainActivity)
        main.findViewById<View>(R.id.setting_safebox).tap()
        return Screens.open("SafeBoxUnlockActivity").also { enter(it, password) }
    }

    private fun listed(box: Activity): List<String> = Screens.texts(box.window.decorView)

    @Test
    fun theRightPasswordOpensTheBoxAndListsItsFiles() {
        val name = SignIn.newName()
        val main = signIn(name)
        val user = AppServer.store.userByName(name)!!
        openWith(main, user, "/_pcs_.safebox/notes.txt")
    }

    /** The box opened with a file put in it after the password was set. */
    private fun openWith(main: Activity, user: server.Store.User, path: String): Activity {
        lock(setUp(main, "2580"))
        user.files.put(path, "kept apart".toByteArray())
        unlock(main, "2580")
        return Screens.open("MySafeBoxActivity").also { box ->
            SignIn.waitFor("the box's file listed") { path.substringAfterLast('/') in listed(box) }
        }
    }

    private fun dialogText(text: String) {
        val dialog = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.window?.decorView }
        SignIn.waitFor("a dialog showing \"$text\"") { dialog()?.let { SignIn.findText(it, text) } != null }
        SignIn.clickText(dialog()!!, text)
    }

    @Test
    fun aFileMovedOutOfTheBoxGoesToTheChosenFolder() {
        val name = SignIn.newName()
        val main = signIn(name)
        val user = AppServer.store.userByName(name)!!
        val box = openWith(main, user, "/_pcs_.safebox/notes.txt")

        // pressed long, the file is selected; "more", then "move", and the drive's root is chosen
        SignIn.findText(box.window.decorView, "notes.txt")!!.let { v ->
            var row = v
            while (!row.isLongClickable) row = row.parent as View
            SignIn.tap(row, long = true)
        }
        SignIn.idle()
        box.findViewById<View>(R.id.btn_more).tap()
        SignIn.idle()
        dialogText(box.getString(R.string.edit_move_title))
        val picker = Screens.open("SelectFolderActivity")
        picker.findViewById<View>(R.id.button_select).tap()
        SignIn.idle()
        SignIn.waitFor("the folder chosen") { picker.isFinishing }
        SignIn.idle()
        dialogText(box.getString(R.string.move_out_safe_box_context))

        SignIn.waitFor("the file in the drive's root") { user.files.get("/notes.txt") != null }
        assertNull(user.files.get("/_pcs_.safebox/notes.txt"))
        SignIn.waitFor("the box no longer lists it") { "notes.txt" !in listed(box) }
    }

    @Test
    fun aFileMovedInFromTheFilesTabIsListedInTheBox() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/notes.txt", "kept apart".toByteArray())
        val main = signIn(name, "secret")
        Screens.leave(setUp(main, "2580"))

        // the Files tab: notes.txt pressed long, "more", "safebox move to", confirmed
        val views = { Screens.views(main.window.decorView) }
        views().first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }.tap()
        val list = { views().filterIsInstance<android.widget.ListView>().firstOrNull { it.id == R.id.listview && it.isShown } }
        val row = { list()?.let { l -> (0 until l.adapter.count).firstOrNull { "notes.txt" in Screens.texts(l.adapter.getView(it, null, l)) } } }
        SignIn.waitFor("the Files tab lists notes.txt") { row() != null }
        SignIn.waitFor("the app's first sync to end") { System.currentTimeMillis() - server.FilesArea.lastCall > 500 }
        val l = list()!!
        val at = row()!!
        SignIn.tapItem(l, at, long = true)
        SignIn.idle()
        views().first { it.id == R.id.btn_more && it.isShown }.tap()
        SignIn.idle()
        dialogText(main.getString(R.string.safebox_move_to))
        dialogText(main.getString(R.string.file_op_move))

        SignIn.waitFor("the file in the box on the server") { user.files.get("/_pcs_.safebox/notes.txt") != null }
        assertNull(user.files.get("/notes.txt"))
        // left a moment ago, the box opens without its password and lists the file
        SignIn.openDrawer(main as com.cyviren.compass.ui.MainActivity)
        main.findViewById<View>(R.id.setting_safebox).tap()
        val box = Screens.open("MySafeBoxActivity")
        SignIn.waitFor("the box lists notes.txt") { "notes.txt" in listed(box) }
    }

    @Test
    fun aChangedPasswordUnlocksAndTheOldOneIsRefused() {
        val main = signIn()
        val box = setUp(main, "2580")

        // the box's menu, its password settings, "change": the old password first, then the new one twice
        val menu = (box as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentByTag("SafeBoxFragmentTag") as com.cyviren.compass.safebox.activity.MySafeBoxFragment
        menu.onItemClick(513)
        val about = Screens.open("SafeBoxPwdAboutActivity")
        about.findViewById<View>(R.id.btn_resetSafeBoxPwd).tap()
        enter(Screens.open("SafeBoxUnlockActivity"), "2580")
        val change = Screens.open("SafeBoxPwdModifyActivity")
        enter(change, "1357")
        enter(change, "1357")
        SignIn.waitFor("the change done") { change.isFinishing }
        Screens.leave(about)
        lock(box)

        val unlock = unlock(main, "2580")
        SignIn.waitFor("the old password refused") {
            org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.error_safe_box_wrong_password))
        }
        enter(unlock, "1357")
        Screens.open("MySafeBoxActivity")
        assertTrue("the new password unlocks", unlock.isFinishing)
    }

    @Test
    fun theBoxLeftForAMinuteAsksForItsPasswordAgain() {
        val main = signIn()
        val box = setUp(main, "2580")

        // the box is left with the back key; the app notes when (the device's wall clock, which it reads
        // itself: Robolectric's clock does not reach it), and a minute passes
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        SignIn.waitFor("the box left") { box.isDestroyed }
        val left = ConfigManager3.getInstance().getLong("key_safe_box_leave")
        assertTrue("the time the box was left is noted", left > 0)
        Thread.sleep(maxOf(0L, left + 60_000 - System.currentTimeMillis()))

        // back from the drawer, the password is asked again and opens the box
        val unlock = unlock(main, "2580")
        Screens.open("MySafeBoxActivity")
        assertTrue("the password opens the box", unlock.isFinishing)
    }

    @Test
    fun aBoxEmptiedElsewhereAndPulledDownStopsRefreshing() {
        val name = SignIn.newName()
        val main = signIn(name)
        val user = AppServer.store.userByName(name)!!
        val box = openWith(main, user, "/_pcs_.safebox/notes.txt")
        // the file is deleted from another device; the user pulls the list down from its top
        user.files.remove("/_pcs_.safebox/notes.txt")
        val list = box.findViewById<PullWidgetRecyclerView>(R.id.rv_list)
        SignIn.pullDown(list)
        assertTrue("the pull starts a refresh", list.isRefreshing)
        SignIn.waitFor("the refresh ends") { !list.isRefreshing }
        SignIn.waitFor("the box's empty menu") { box.getString(R.string.safe_box_add_picture) in listed(box) }
    }

    @Test
    fun setPasswordThenLockedAndAWrongPasswordRefused() {
        val name = SignIn.newName()
        val main = signIn(name)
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
