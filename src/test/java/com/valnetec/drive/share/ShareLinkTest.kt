package com.valnetec.drive.share

import com.valnetec.drive.host.tap
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.module.sharelink.BaseRecycleViewAdapter
import com.cyviren.compass.module.sharelink.ChainVerifyActivity
import com.cyviren.compass.module.sharelink.FileListInfoFragment
import com.cyviren.compass.ui.Navigate
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import org.junit.Assert.assertArrayEquals
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.sharelink.ui.ShareDialogFragment
import com.cyviren.compass.sharelink.ui.ShareLinkDetailActivity
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import server.ShareArea

/** Share links of the Files tab: made by the server, copied by the app, listed and cancelled in my shares; opened by another user. */
@RunWith(RobolectricTestRunner::class)
class ShareLinkTest {

    @Test
    fun aFileSharedFromTheFilesTabAsAPrivateWeekLinkHasItsLinkAndPasscodeCopied() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/beach.jpg", ByteArray(500) { it.toByte() })
        val main = SignIn.signIn(name, "secret")
        val list = filesTab(main, "beach.jpg")

        // the settings: a private link, valid for a week (the period list's first row)
        copyLink(main, list, "beach.jpg", private = true, periodRow = 0)
        until("the link copied") { ClipboardUtils.getText()?.toString().orEmpty().contains("/s/1") }
        val share = AppServer.area(ShareArea::class.java).sharesOf(user).single()
        assertEquals(listOf("/beach.jpg"), share.paths)
        assertEquals(4, share.pwd.length)
        assertEquals(7.0, (share.expireTime - System.currentTimeMillis() / 1000) / 86400.0, 0.01)
        val copied = ClipboardUtils.getText().toString()
        assertTrue(copied, copied.contains(AppServer.url() + "/s/1" + share.surl) && copied.contains(share.pwd))
    }

    @Test
    fun aPublicMonthLinkFromTheFilesTabOpensForAnotherUserWithoutAPasscode() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/map.png", ByteArray(400) { it.toByte() })
        val main = SignIn.signIn(name, "secret")
        // the settings keep the link public (no passcode), valid for a month (the period list's second row)
        copyLink(main, filesTab(main, "map.png"), "map.png", private = false, periodRow = 1)
        until("the link copied") { ClipboardUtils.getText()?.toString().orEmpty().contains("/s/1") }
        val share = AppServer.area(ShareArea::class.java).sharesOf(user).single()
        assertEquals("", share.pwd)
        assertEquals(30.0, (share.expireTime - System.currentTimeMillis() / 1000) / 86400.0, 0.01)

        // another user opens the copied link: the file is listed and no passcode is asked for
        SignIn.signIn()
        open(Regex("http\\S+/s/1\\w+").find(ClipboardUtils.getText().toString())!!.value)
        var asked = false
        until("the shared file listed") {
            val top = SignIn.top() as? ChainVerifyActivity ?: return@until false
            asked = asked || top.findViewById<View>(R.id.edit_extraction)?.isShown == true
            names(top.supportFragmentManager.findFragmentByTag("FileListInfoFragment") as FileListInfoFragment?) == listOf("map.png")
        }
        assertFalse("a passcode asked for", asked)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aPermanentAndAWeekLinkFromTheFilesTabAreListedInMySharesWithTheirValidity() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        // made an hour apart (the Files tab lists the newest first)
        user.files.put("/always.jpg", ByteArray(300) { it.toByte() }).mtime -= 3600
        user.files.put("/week.jpg", ByteArray(200) { it.toByte() })
        val main = SignIn.signIn(name, "secret")
        val area = AppServer.area(ShareArea::class.java)
        fun copied(count: Int) = area.sharesOf(user).size == count &&
            ClipboardUtils.getText()?.toString().orEmpty().contains(area.sharesOf(user).last().surl)
        // a public link for ever (the period list's third row), then one valid for a week (its first row)
        copyLink(main, filesTab(main, "always.jpg", "week.jpg"), "always.jpg", private = false, periodRow = 2)
        until("the permanent link copied") { copied(1) }
        copyLink(main, filesTab(main, "always.jpg", "week.jpg"), "week.jpg", private = false, periodRow = 0)
        until("the week link copied") { copied(2) }
        assertEquals(listOf(listOf("/always.jpg"), listOf("/week.jpg")), area.sharesOf(user).map { it.paths })

        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.setting_sharelink).tap()
        until("my shares") { SignIn.top() is ShareLinkListActivity }
        val screen = SignIn.top()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // each row's validity, next to its name
        fun validity(file: String): String? {
            val shown = views(list).firstOrNull { it is TextView && it.id == R.id.tv_display_name && it.isShown && it.text.toString() == file }
                ?: return null
            return generateSequence(shown) { it.parent as? View }.first { it.findViewById<View>(R.id.tv_status) != null }
                .findViewById<TextView>(R.id.tv_status).text.toString()
        }
        val week = String.format(screen.getString(R.string.expire_days), 7)
        until("both shares listed with their validity") {
            layOut(screen.window.decorView)
            validity("always.jpg") == screen.getString(R.string.valid_always) && validity("week.jpg") == week
        }
        val title = screen.findViewById<TextView>(R.id.title_text)
        assertTrue(title.isShown)
        assertEquals(screen.getString(R.string.share_link_manager), title.text.toString())
        SignIn.draw(screen, "target/my-shares.png")
        // the week link's row opens its detail: a valid link offers cancel and copy, not the expired link's cancel
        generateSequence(SignIn.findText(list, "week.jpg")) { it.parent as? View }.first { it.parent === list }.tap()
        until("the link's detail") { (SignIn.top() as? ShareLinkDetailActivity)?.findViewById<View>(R.id.btn_copy_link)?.isShown == true }
        val detail = SignIn.top()
        assertFalse(detail.findViewById<View>(R.id.btn_cancel_share_expire).isShown)
        SignIn.draw(detail, "target/share-link-detail.png")
    }

    /** Long-presses the Files tab's row, shares it and, in the dialog's settings, makes it private or not and picks the period row; then copies the link. */
    private fun copyLink(main: com.cyviren.compass.ui.MainActivity, list: ListView, name: String, private: Boolean, periodRow: Int) {
        pressRow(list, name)
        shown(main.window.decorView, R.id.btn_to_share)!!.tap()
        SignIn.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("shareDialog") as ShareDialogFragment
        val root = dialog.requireDialog().window!!.decorView
        root.findViewById<View>(R.id.share_period_layout_top).tap()
        if (private) root.findViewById<CheckBox>(R.id.ck_setting_secret).tap()
        root.findViewById<View>(R.id.cl_select_period).tap()
        layOut(root)
        root.findViewById<RecyclerView>(R.id.rv_share_period).getChildAt(periodRow).tap()
        root.findViewById<View>(R.id.tv_share_copy_link).tap()
    }

    /** The link opened from outside: the system hands a link to the app's host to the screen that takes it. */
    private fun open(link: String) {
        val app = RuntimeEnvironment.getApplication()
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val taker = app.packageManager.queryIntentActivities(view, 0).single().activityInfo
        assertEquals(Navigate::class.java.name, taker.name)
        SignIn.start(view.setClassName(app, taker.name))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun mySharesListsAShareAndCancelsIt() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/trip.mp4", ByteArray(800) { it.toByte() })
        user.files.put("/trip.srt", ByteArray(80) { it.toByte() })
        // a share of two files the user made on another device
        Http.post(user, "/share/pset", "path_list" to "[\"/trip.mp4\",\"/trip.srt\"]", "period" to "30", "schannel" to "0")
        val main = SignIn.signIn(name, "secret")

        SignIn.openDrawer(main)
        main.findViewById<View>(R.id.setting_sharelink).tap()
        until("my shares") { SignIn.top() is ShareLinkListActivity }
        val screen = SignIn.top()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        // the row names the first file and says that there are more
        val label = "trip.mp4" + screen.getString(R.string.share_link_list_more_file_name)
        until("my share listed") {
            layOut(screen.window.decorView)
            row = views(list).firstOrNull { it is TextView && it.id == R.id.tv_display_name && it.text.toString() == label }
            row != null
        }
        SignIn.draw(screen, "target/my-shares-two-files.png")
        assertFalse("the bottom bar outside edit mode", screen.findViewById<View>(R.id.btn_cancel_share).isShown)
        // its check box selects it (the list goes to its edit mode), then the bottom bar cancels it
        generateSequence(row) { it.parent as? View }.first { it.findViewById<View>(R.id.btn_check) != null }
            .findViewById<View>(R.id.btn_check).tap()
        SignIn.idle()
        screen.findViewById<View>(R.id.btn_cancel_share).tap()
        SignIn.idle()
        SignIn.draw(ShadowDialog.getLatestDialog().window!!, "target/cancel-share-dialog.png")
        SignIn.clickText(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.share_bulk_confirm))

        until("the share cancelled") { AppServer.area(ShareArea::class.java).sharesOf(user).isEmpty() }
        until("the list empty") { layOut(screen.window.decorView); views(list).none { it.id == R.id.tv_display_name && it.isShown } }
    }

    @Test
    fun linkWithPasscodeOpensBrowsesAndSavesIntoMyDrive() {
        SignIn.startApp()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        val notes = "travel notes".toByteArray()
        owner.files.put("/trip/notes.txt", notes)
        owner.files.put("/trip/day1/photo.jpg", ByteArray(300) { it.toByte() })
        // the owner's share, made on the owner's device
        val link = Http.post(owner, "/share/pset", "path_list" to "[\"/trip\"]", "pwd" to "ab12", "period" to "7")
            .getString("link")

        val name = SignIn.newName()
        SignIn.signIn(name)
        open(link)
        until("the passcode screen") {
            SignIn.top() is ChainVerifyActivity && SignIn.top().findViewById<View>(R.id.edit_extraction)?.isShown == true
        }
        val verify = SignIn.top() as FragmentActivity
        val code = verify.findViewById<EditText>(R.id.edit_extraction)

        // a wrong passcode: the screen says so and stays
        code.setText("zz99")
        verify.findViewById<View>(R.id.btn_submit).tap()
        val error = verify.findViewById<TextView>(R.id.extraction_err_msg)
        until("the passcode refused") { error.visibility == View.VISIBLE && error.text.isNotEmpty() }

        // two more wrong ones, then the server asks for a captcha before it takes the passcode
        val area = AppServer.area(ShareArea::class.java)
        val share = area.sharesOf(owner).single()
        val me = AppServer.store.userByName(name)!!
        until("the first refused") { area.wrongTries(share, me) == 1 }
        for (tries in 2..3) {
            code.setText("zz9$tries")
            verify.findViewById<View>(R.id.btn_submit).tap()
            until("wrong passcode $tries refused") { area.wrongTries(share, me) == tries }
        }
        code.setText("ab12")
        verify.findViewById<View>(R.id.btn_submit).tap()
        val captcha = verify.findViewById<EditText>(R.id.edit_code)
        until("the captcha asked for") { captcha.isShown && area.captchas.size == 1 }
        // the user reads the picture's text
        captcha.setText(area.captchas.values.single())
        verify.findViewById<View>(R.id.btn_submit).tap()
        var list: FileListInfoFragment? = null
        until("the shared folder listed") {
            list = verify.supportFragmentManager.findFragmentByTag("FileListInfoFragment") as FileListInfoFragment?
            names(list) == listOf("trip")
        }
        // the list opens selecting everything: back ends the selection, then a tap on the folder opens it
        verify.onBackPressed()
        SignIn.idle()
        row(verify, "trip").tap()
        until("the folder's entries") { names(list).sorted() == listOf("day1", "notes.txt") }

        // choose both entries (a long press starts the selection), save them into my drive, in the folder the picker gives
        SignIn.tap(row(verify, "day1"), long = true)
        SignIn.idle()
        row(verify, "notes.txt").tap()
        SignIn.idle()
        verify.findViewById<View>(R.id.btn_save).tap()
        until("the folder picker") { SignIn.top() is SelectFolderActivity }
        SignIn.top().findViewById<View>(R.id.button_select).tap()
        until("the folder saved") { me.files.all().any { it.path.endsWith("/notes.txt") } }
        val saved = me.files.all().first { it.path.endsWith("/notes.txt") }
        assertArrayEquals(notes, saved.bytes)
        assertEquals(300L, me.files.get(saved.parent + "/day1/photo.jpg")!!.size)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aLinkToAShareThatNoLongerExistsSaysSo() {
        SignIn.startApp()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        owner.files.put("/trip/notes.txt", "notes".toByteArray())
        val link = Http.post(owner, "/share/pset", "path_list" to "[\"/trip\"]", "period" to "0").getString("link")
        SignIn.signIn()
        open(link)
        var screen: ChainVerifyActivity? = null
        until("the shared folder listed") {
            screen = SignIn.top() as? ChainVerifyActivity
            names(screen?.supportFragmentManager?.findFragmentByTag("FileListInfoFragment") as FileListInfoFragment?) == listOf("trip")
        }
        // the owner cancels the share while it is open; the folder tapped then can't be listed
        val share = AppServer.area(ShareArea::class.java).sharesOf(owner).single()
        Http.post(owner, "/share/cancel", "shareid_list" to "[${share.id}]")
        screen!!.onBackPressed()
        SignIn.idle()
        row(screen!!, "trip").tap()
        val failed = screen!!.getString(R.string.share_link_file_list_load_failed)
        until("the list's error shown") {
            SignIn.findText(screen!!.window.decorView, failed)?.let { SignIn.unreachable(it) == null } == true
        }
        SignIn.draw(screen!!, "target/share-link-missing.png")
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aWeekLinkOpenedAfterItsWeekSaysItHasExpired() {
        SignIn.startApp()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        owner.files.put("/old.jpg", ByteArray(300) { it.toByte() })
        val link = Http.post(owner, "/share/pset", "path_list" to "[\"/old.jpg\"]", "period" to "7").getString("link")
        // eight days on (the share's end moved back as much): its week has passed
        AppServer.area(ShareArea::class.java).sharesOf(owner).single().expireTime -= 8 * 86400L
        SignIn.signIn()
        open(link)
        var screen: ChainVerifyActivity? = null
        until("the expired message shown") {
            screen = SignIn.top() as? ChainVerifyActivity
            screen?.let { SignIn.findText(it.window.decorView, it.getString(R.string.share_link_verify_expired)) }
                ?.let { SignIn.unreachable(it) == null } == true
        }
        SignIn.draw(screen!!, "target/share-link-expired.png")
    }

    @Test
    fun anOpenedShareHeadsItsListWithTheSharersName() {
        SignIn.startApp()
        val ownerName = SignIn.newName()
        val owner = AppServer.store.signIn(ownerName, "pw")!!
        owner.files.put("/beach.jpg", ByteArray(300) { it.toByte() })
        val link = Http.post(owner, "/share/pset", "path_list" to "[\"/beach.jpg\"]", "period" to "0").getString("link")
        SignIn.signIn()
        open(link)
        until("the sharer's name in the list's header") {
            val top = SignIn.top() as? ChainVerifyActivity ?: return@until false
            layOut(top.window.decorView)
            views(top.window.decorView).any { it is TextView && it.id == R.id.user_name && it.isShown && it.text.toString() == ownerName }
        }
    }

    /** The list's row that shows the name (laid out as on a screen). */
    private fun row(screen: FragmentActivity, name: String): View {
        val root = screen.window.decorView
        layOut(root)
        val text = SignIn.findText(root, name) ?: throw AssertionError("no row shows $name")
        return generateSequence(text) { it.parent as? View }.first { (it.parent as? View)?.id == R.id.rv_list }
    }

    private fun names(list: FileListInfoFragment?): List<String> = files(list).map { it.getFileName() }

    /** The entries the list shows (its adapter's files). */
    private fun files(list: FileListInfoFragment?): List<CloudFile> {
        list?.view ?: return emptyList()
        val field = FileListInfoFragment::class.java.getDeclaredField("mFileInfoAdapter").apply { isAccessible = true }
        return (field.get(list) as BaseRecycleViewAdapter?)?.selectedFiles.orEmpty()
    }

    @Test
    fun aCopiedLinkWithItsPasscodeIsOfferedAndOpensTheShare() {
        SignIn.startApp()
        val owner = AppServer.store.signIn(SignIn.newName(), "pw")!!
        owner.files.put("/song.mp3", ByteArray(700) { it.toByte() })
        val link = Http.post(owner, "/share/pset", "path_list" to "[\"/song.mp3\"]", "pwd" to "k7m2", "period" to "7")
            .getString("link")
        // the user copied the link and its passcode in another app, then opens this one
        val app = RuntimeEnvironment.getApplication()
        app.getSystemService(android.content.ClipboardManager::class.java)
            .setPrimaryClip(android.content.ClipData.newPlainText("chat", "$link passcode: k7m2"))
        SignIn.signIn()

        var offer: android.app.Dialog? = null
        until("the app offers the copied link") {
            offer = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.dialog_button_single) != null }
            offer != null
        }
        offer!!.findViewById<View>(R.id.dialog_button_single).tap()
        // the passcode goes with the link: the share opens without asking for it
        until("the shared file listed") {
            val top = SignIn.top() as? ChainVerifyActivity ?: return@until false
            names(top.supportFragmentManager.findFragmentByTag("FileListInfoFragment") as FileListInfoFragment?) == listOf("song.mp3")
        }
    }

    /** Long-presses the row that shows the name (the list goes to its edit mode with the row selected). */
    private fun pressRow(list: ListView, name: String) {
        val position = rowNames(list).indexOf(name) + list.headerViewsCount
        SignIn.tapItem(list, position, long = true)
    }
}
