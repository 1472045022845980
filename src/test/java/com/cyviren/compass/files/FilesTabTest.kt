package com.cyviren.compass.files

import com.valnetec.drive.host.tap
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.ui.MainActivity
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import server.Store

/** The Files tab of a signed-in user against the servers' replacement: browse, manage, search, recycle bin. */
@RunWith(RobolectricTestRunner::class)
class FilesTabTest {

    private lateinit var main: MainActivity
    private lateinit var user: Store.User

    /** A new user whose drive holds the given files (path to text) and folders (path to null), signed in on the Files tab. */
    private fun onFilesTab(vararg entries: Pair<String, String?>) {
        signedInWith(*entries)
        val tab = views(main.window.decorView).first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }
        tab.tap()
        SignIn.waitFor("the Files tab's list") { fileList() != null }
        // The app syncs the drive in the background after sign-in (a full diff that replaces the cached files);
        // a change made while it is in flight would be replaced by its older answer, as on a device.
        waitForQuiet("the app's first sync to end")
    }

    /** Waits until the app has not called the files area for 500 ms (its own refreshes are over). */
    private fun waitForQuiet(what: String) = SignIn.waitFor(what) { System.currentTimeMillis() - server.FilesArea.lastCall > 500 }

    private fun signedInWith(vararg entries: Pair<String, String?>) {
        val name = SignIn.newName()
        user = AppServer.store.signIn(name, "secret")!!
        entries.forEach { (path, text) -> if (text == null) user.files.mkdir(path) else user.files.put(path, text.toByteArray()) }
        main = SignIn.signIn(name, "secret")
        SignIn.waitFor("the main screen's upload button") { main.findViewById<View>(R.id.fab_upload) != null }
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The file list that the user sees now (a folder or a category). */
    private fun fileFragment(): NewBaseFileFragment? = fragments(main.supportFragmentManager)
        .filterIsInstance<NewBaseFileFragment>().lastOrNull { it.isResumed && it.view?.isShown == true }

    private fun fileList(): ListView? = fileFragment()?.view?.findViewById(R.id.listview)

    /** The names that the list's rows show, as it draws them. */
    private fun names(): List<String> {
        val list = fileList() ?: return emptyList()
        val adapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        return (0 until adapter.count).map { i -> adapter.getView(i, null, list).findViewById<TextView>(R.id.text1).text.toString() }
    }

    private fun waitForNames(vararg expected: String) =
        SignIn.waitFor("the list shows ${expected.toList()}") { names().sorted() == expected.sorted() }

    /** Taps the row that shows the name. */
    private fun tapRow(name: String) {
        val list = fileList()!!
        val index = names().indexOf(name)
        assertTrue("a row shows $name", index >= 0)
        val position = index + list.headerViewsCount
        SignIn.tapItem(list, position)
    }


    /** Long-presses the row that shows the name (the list goes to its edit mode with the row selected). */
    private fun pressRow(name: String) {
        val list = fileList()!!
        val index = names().indexOf(name)
        assertTrue("a row shows $name", index >= 0)
        val position = index + list.headerViewsCount
        SignIn.tapItem(list, position, long = true)
    }

    /** The shown view with the id on the screen. */
    private fun shown(id: Int, root: View = main.window.decorView): View =
        views(root).firstOrNull { it.id == id && it.isShown } ?: throw AssertionError("no shown view ${main.resources.getResourceEntryName(id)}")

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** Types the name into the latest dialog's field and confirms it. */
    private fun typeAndConfirm(text: String) {
        val dialog = dialog() as com.cyviren.compass.ui.widget.EditLoadingDialog
        dialog.editText.setText(text)
        dialog.rightBtn.tap()
        SignIn.idle()
    }

    @Test
    fun opensAFolderAndGoesBack() {
        onFilesTab("/Docs/inner.pdf" to "pdf", "/notes.txt" to "hello")
        waitForNames("Docs", "notes.txt")

        tapRow("Docs")
        waitForNames("inner.pdf")
        assertEquals("/Docs", fileFragment()!!.currentPath)

        main.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        waitForNames("Docs", "notes.txt")
        assertEquals("/", fileFragment()!!.currentPath)
    }

    @Test
    fun makesANewFolder() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")

        shown(R.id.fab_upload).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(R.string.upload_choice_create_folder))
        typeAndConfirm("Photos")

        waitForNames("Photos", "notes.txt")
        assertTrue(user.files.get("/Photos")!!.isDir)
    }

    @Test
    fun aNewFolderWhoseNameIsTakenShowsItsMessageAndMakesNothing() {
        onFilesTab("/Docs" to null)
        waitForNames("Docs")

        shown(R.id.fab_upload).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(R.string.upload_choice_create_folder))
        typeAndConfirm("Docs")

        SignIn.waitFor("the message") { org.robolectric.shadows.ShadowToast.showedToast(main.getString(2132279980)) }
        assertEquals(listOf("/Docs"), user.files.all().map { it.path })
        assertEquals(listOf("Docs"), names())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun renamesAFile() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")

        pressRow("notes.txt")
        SignIn.draw(main, "target/files-edit-mode.png")
        shown(R.id.btn_to_rename).tap()
        SignIn.idle()
        typeAndConfirm("todo.txt")

        waitForNames("todo.txt")
        assertNull(user.files.get("/notes.txt"))
        assertEquals("hello", String(user.files.get("/todo.txt")!!.bytes))
    }

    @Test
    fun deletesAFile() {
        onFilesTab("/notes.txt" to "hello", "/keep.txt" to "keep")
        waitForNames("keep.txt", "notes.txt")

        pressRow("notes.txt")
        shown(R.id.btn_to_delete).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))

        waitForNames("keep.txt")
        assertNull(user.files.get("/notes.txt"))
        assertNotNull(user.files.get("/keep.txt"))
        SignIn.waitFor("the main screen on top again") { SignIn.top() === main }
    }

    @Test
    fun aFileBeingDeletedShowsAsDeleting() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")

        com.jaldevel.drive.cloudfile.storage.db.CloudFileDao(com.jaldevel.drive.db.UserSession.getUid())
            .markDeleting(main, listOf("/notes.txt"))

        val list = fileList()!!
        SignIn.waitFor("the row shows it is being deleted") {
            val adapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter
            adapter.count == 1 &&
                adapter.getView(0, null, list).findViewById<TextView>(R.id.server_mtime).text.toString() == main.getString(R.string.incomplete_upload_tips)
        }
    }

    @Test
    fun twoActionsInARowEachActOnTheirOwnRows() {
        onFilesTab("/a.txt" to "a", "/b.txt" to "b", "/c.txt" to "c", "/notes.txt" to "hello")
        waitForNames("a.txt", "b.txt", "c.txt", "notes.txt")

        pressRow("notes.txt")
        shown(R.id.btn_to_rename).tap()
        SignIn.idle()
        typeAndConfirm("todo.txt")
        waitForNames("a.txt", "b.txt", "c.txt", "todo.txt")
        SignIn.waitFor("the list leaves its edit mode") { fileFragment()!!.isViewMode }

        pressRow("a.txt")
        tapRow("b.txt")
        shown(R.id.btn_to_delete).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))

        waitForNames("c.txt", "todo.txt")
        assertEquals(listOf("/a.txt", "/b.txt"), AppServer.area(server.FilesArea::class.java).bin(user).map { it.top.path }.sorted())
        assertEquals(listOf("/c.txt", "/todo.txt"), user.files.all().map { it.path }.sorted())
    }

    /** The colour at the middle of the picture that the shown row of the name shows as its thumbnail, if a picture. */
    private fun thumbnailColour(name: String): Int? {
        val list = fileList() ?: return null
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text1)?.text?.toString() == name } ?: return null
        val bitmap = (row.findViewById<android.widget.ImageView>(R.id.image2).drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap
        return bitmap?.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun anImageRowShowsItsThumbnailFromTheServer() {
        onFilesTab("/Pics" to null)
        waitForNames("Pics")
        // A red picture is put in the folder from elsewhere; the user opens the folder.
        val image = java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 96) for (y in 0 until 96) image.setRGB(x, y, 0xdd2222)
        user.files.put("/Pics/red.png", java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray())
        tapRow("Pics")
        waitForNames("red.png")

        SignIn.waitFor("the row shows the thumbnail the server made") {
            server.MediaArea.served.any { it.startsWith("thumbnail /Pics/red.png ") } &&
                thumbnailColour("red.png")?.let { android.graphics.Color.red(it) > 200 && android.graphics.Color.green(it) < 60 } == true
        }
    }

    /**
     * Long-presses the row (unless [press] is false: the row is selected already), picks the action in the edit bar's more
     * dialog, then the folder (null: the root it opens at) in the picker the app opens; [whilePicking] runs before the folder
     * is confirmed.
     */
    private fun sendTo(name: String, action: Int, folder: String?, press: Boolean = true, whilePicking: () -> Unit = {}) {
        if (press) pressRow(name)
        shown(R.id.btn_more).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(action))
        SignIn.waitFor("the folder picker") { SignIn.top() is com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity }
        val picker = SignIn.top()
        if (folder != null) {
            SignIn.waitFor("the picker lists $folder") { folder in listTexts(picker.window.decorView) }
            val list = picker.findViewById<ListView>(android.R.id.list)
            val position = (0 until list.adapter.count).first { i ->
                views(list.adapter.getView(i, null, list)).any { it is TextView && it.text.toString() == folder }
            }
            SignIn.tapItem(list, position)
            SignIn.waitFor("the picker opens $folder") { folder !in listTexts(picker.window.decorView) }
        }
        // The app turns down a move or copy in a folder that it is refreshing (the picker's opening syncs the drive):
        // the user confirms once that is over, as a person takes that moment.
        waitForQuiet("the picker's refreshes to end")
        whilePicking()
        picker.findViewById<View>(R.id.button_select).tap()
        SignIn.waitFor("the picker closes") { picker !in SignIn.screens() }
    }

    @Test
    fun movesAFileToAFolderPicked() {
        onFilesTab("/notes.txt" to "hello", "/Docs" to null)
        waitForNames("Docs", "notes.txt")

        sendTo("notes.txt", R.string.move_to, "Docs")

        waitForNames("Docs")
        assertNull(user.files.get("/notes.txt"))
        assertEquals("hello", String(user.files.get("/Docs/notes.txt")!!.bytes))
        // The task's progress screen closes by itself, even when the task ended before it listened.
        SignIn.waitFor("the main screen on top again") { SignIn.top() === main }
    }

    @Test
    fun aMoveToTheFolderTheFileIsInShowsItsMessageAndMovesNothing() {
        onFilesTab("/notes.txt" to "hello", "/Docs" to null)
        waitForNames("Docs", "notes.txt")

        sendTo("notes.txt", R.string.move_to, null)

        SignIn.waitFor("the message") { org.robolectric.shadows.ShadowToast.showedToast(main.getString(2132280955)) }
        assertEquals("hello", String(user.files.get("/notes.txt")!!.bytes))
        assertEquals(listOf("Docs", "notes.txt"), names().sorted())
    }

    @Test
    fun copiesAFileToAFolderPicked() {
        onFilesTab("/notes.txt" to "hello", "/Docs" to null)
        waitForNames("Docs", "notes.txt")

        sendTo("notes.txt", R.string.copy_to, "Docs")

        SignIn.waitFor("the copy is made") { user.files.get("/Docs/notes.txt") != null }
        assertEquals("hello", String(user.files.get("/Docs/notes.txt")!!.bytes))
        assertEquals("hello", String(user.files.get("/notes.txt")!!.bytes))
        SignIn.waitFor("the list leaves its edit mode") { fileFragment()!!.isViewMode }
        // The task's progress screen, opened with the list's edit mode left, can come up after the picker
        // closed: the user taps the list once it has closed by itself.
        SignIn.waitFor("the main screen on top again") { SignIn.top() === main }
        tapRow("Docs")
        SignIn.waitFor("a pull shows notes.txt in Docs") {
            (fileList() as com.cyviren.compass.ui.widget.PullWidgetListView).triggerRefresh()
            names() == listOf("notes.txt")
        }
    }

    /** The dialog of the screen on top, once it shows the view of the id. */
    private fun dialogWith(id: Int): Dialog {
        SignIn.waitFor("a dialog of ${SignIn.top().javaClass.simpleName}") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return dialog()
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aMoveOntoATakenNameAsksAndKeepsBoth() {
        onFilesTab("/summary.txt" to "the moved summary", "/Docs/summary.txt" to "kept")
        waitForNames("Docs", "summary.txt")

        sendTo("summary.txt", R.string.move_to, "Docs")

        SignIn.waitFor("the name-taken screen") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.FileManagerDupFilesActivity }
        val asked = dialogWith(R.id.src_filesize).window!!
        val formatter = com.cyviren.compass.util.FileSizeFormatter
        assertNotNull(SignIn.findText(asked.decorView, formatter.format(17)))
        assertNotNull(SignIn.findText(asked.decorView, formatter.format(4)))
        SignIn.draw(asked, "target/name-taken-dialog.png")
        SignIn.clickText(asked.decorView, main.getString(R.string.dup_keep_both))

        SignIn.waitFor("both files in Docs") { user.files.children("/Docs").size == 2 }
        assertEquals("kept", String(user.files.get("/Docs/summary.txt")!!.bytes))
        assertEquals("the moved summary", String(user.files.get("/Docs/summary(1).txt")!!.bytes))
        assertNull(user.files.get("/summary.txt"))
        SignIn.waitFor("the main screen on top again") { SignIn.top() === main }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aMoveOfAFileGoneFromTheServerListsItAsFailed() {
        onFilesTab("/summary.txt" to "text", "/notes.txt" to "hello", "/Docs" to null)
        waitForNames("Docs", "notes.txt", "summary.txt")

        // The file is removed from the server (from elsewhere) while the user picks the folder.
        sendTo("summary.txt", R.string.move_to, "Docs") { user.files.remove("/summary.txt") }

        // The progress screen asks first when it heard the task fail; one that opened after the end shows the list at once.
        SignIn.waitFor("the failed list or the question") {
            SignIn.top() is com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity ||
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { SignIn.findText(it.window!!.decorView, main.getString(2132280493)) } != null
        }
        if (SignIn.top() !is com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity) {
            SignIn.clickText(dialog().window!!.decorView, main.getString(2132280493))
            SignIn.waitFor("the failed list") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.FileManagerFailedListActivity }
        }
        val failed = dialogWith(R.id.listview).window!!
        SignIn.waitFor("the list names summary.txt") { "summary.txt" in listTexts(failed.decorView) }
        SignIn.draw(failed, "target/failed-list-dialog.png")
        SignIn.clickText(failed.decorView, main.getString(2132280448))
        SignIn.waitFor("the main screen on top again") { SignIn.top() === main }
        // The app turns down a delete in a folder that it is refreshing: the user acts once the list has settled.
        waitForQuiet("the list's refresh to end")
        pressRow("notes.txt")
        shown(R.id.btn_to_delete).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))
        SignIn.waitFor("the list drops notes.txt") { "notes.txt" !in names() }
        assertNull(user.files.get("/notes.txt"))
        SignIn.waitFor("the main screen on top after the next delete") { SignIn.top() === main }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aMoveConfirmedWhileTheFolderIsListedShowsWhyAndGoesThroughAfter() {
        onFilesTab("/notes.txt" to "hello", "/Docs" to null)
        waitForNames("Docs", "notes.txt")
        val dao = com.jaldevel.drive.cloudfile.storage.db.CloudFileDao(com.jaldevel.drive.db.UserSession.getUid())
        val hold = java.util.concurrent.CountDownLatch(1)
        server.FilesArea.listHold = "/" to hold
        try {
            // The user pulls the list and the server holds its answer: the app is listing "/" (it lists a folder at most
            // once in 10 s; a pull before then ends at once, and the user pulls again).
            SignIn.waitFor("the app listing /") {
                (fileList() as com.cyviren.compass.ui.widget.PullWidgetListView).triggerRefresh()
                dao.getDirectoryState(main, "/") == 1
            }
            sendTo("notes.txt", R.string.move_to, "Docs")

            SignIn.waitFor("the message") { org.robolectric.shadows.ShadowToast.showedToast(main.getString(2132280784)) }
            assertEquals(0, server.FilesArea.fileManagerCalls.count { it == user.uk })
            assertEquals("hello", String(user.files.get("/notes.txt")!!.bytes))
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            SignIn.draw(main, "target/move-refused.png")
        } finally {
            hold.countDown()
            server.FilesArea.listHold = null
        }

        SignIn.waitFor("the listing of / to end") { dao.getDirectoryState(main, "/") == 0 }
        waitForQuiet("the list's refresh to end")
        // The list is still in its edit mode with the row selected: the user moves it again.
        assertFalse(fileFragment()!!.isViewMode)
        sendTo("notes.txt", R.string.move_to, "Docs", press = false)

        waitForNames("Docs")
        assertNull(user.files.get("/notes.txt"))
        assertEquals("hello", String(user.files.get("/Docs/notes.txt")!!.bytes))
        assertEquals(1, server.FilesArea.fileManagerCalls.count { it == user.uk })
    }

    /** The texts of the rows of the lists shown under the root, as their adapters draw them. */
    private fun listTexts(root: View): List<String> = views(root).filterIsInstance<ListView>().filter { it.isShown }.flatMap { list ->
        (0 until list.adapter.count).flatMap { i -> views(list.adapter.getView(i, null, list)).filterIsInstance<TextView>().map { it.text.toString() } }
    }

    /** Opens the search screen from the search bar and confirms the keyword with the Enter key. */
    private fun search(keyword: String): android.app.Activity {
        (shown(R.id.search_container) as ViewGroup).getChildAt(0).tap()
        SignIn.waitFor("the search screen") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.SearchActivity }
        val screen = SignIn.top()
        val box = views(screen.window.decorView).filterIsInstance<EditText>().first { it.isShown }
        box.setText(keyword)
        box.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        SignIn.idle()
        return screen
    }

    @Test
    fun anEmptySearchDoesNotSearch() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")

        val screen = search("")

        repeat(10) { SignIn.idle(); SignIn.runServices() }
        assertTrue(listTexts(screen.window.decorView).isEmpty())
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.ownerActivity == screen })
    }

    @Test
    fun aSearchShowsTheFilesWhoseNamesMatch() {
        onFilesTab("/Docs/report.pdf" to "pdf", "/notes.txt" to "hello")
        waitForNames("Docs", "notes.txt")

        val screen = search("report")

        SignIn.waitFor("the search lists report.pdf") { "report.pdf" in listTexts(screen.window.decorView) }
        assertFalse("notes.txt" in listTexts(screen.window.decorView))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aFileSharedFromTheSearchResultsEndsTheSelection() {
        onFilesTab("/Docs/report.pdf" to "pdf")
        waitForNames("Docs")
        val screen = search("report") as FragmentActivity
        val root = screen.window.decorView
        SignIn.waitFor("the search lists report.pdf") { "report.pdf" in listTexts(root) }
        val list = views(root).filterIsInstance<ListView>().first { it.isShown && it.adapter.count > 0 }
        SignIn.tapItem(list, list.headerViewsCount, long = true)
        SignIn.idle()
        shown(R.id.btn_to_share, root).tap()
        SignIn.idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("shareDialog") as com.cyviren.compass.sharelink.ui.ShareDialogFragment
        dialog.requireDialog().window!!.decorView.findViewById<View>(R.id.tv_share_copy_link).tap()
        SignIn.waitFor("the link made") { AppServer.area(server.ShareArea::class.java).sharesOf(user).isNotEmpty() }
        SignIn.waitFor("the selection ended (its bar gone)") { views(root).none { it.id == R.id.root_bottom_bar && it.isShown } }
        SignIn.draw(screen, "target/search-shared.png")
    }

    @Test
    fun showsACategory() {
        onFilesTab("/Movies/trip.mp4" to "video", "/clip.mkv" to "video2", "/notes.txt" to "hello", "/a.jpg" to "img")
        waitForNames("Movies", "a.jpg", "clip.mkv", "notes.txt")

        shown(R.id.file_list_title_right_one).tap()
        SignIn.idle()
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.item1).tap()

        waitForNames("clip.mkv", "trip.mp4")
        assertEquals(1, user.files.get("/Movies/trip.mp4")!!.category)
    }

    /** Deletes the file from the Files tab and opens the drawer's recycle bin, which lists it. */
    private fun deleteAndOpenTheBin(name: String): android.app.Activity {
        pressRow(name)
        shown(R.id.btn_to_delete).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))
        SignIn.waitFor("the list drops $name") { name !in names() }

        SignIn.openDrawer(main)
        shown(R.id.setting_recyclebin).tap()
        SignIn.waitFor("the recycle bin") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.RecycleBinActivity }
        val bin = SignIn.top()
        SignIn.waitFor("the bin lists $name") { name in listTexts(bin.window.decorView) }
        return bin
    }

    /** Long-presses the bin's row that shows the name (the bin goes to its edit mode with the row selected). */
    private fun pressBinRow(bin: android.app.Activity, name: String) {
        val list = views(bin.window.decorView).filterIsInstance<ListView>().first { it.isShown }
        val position = (0 until list.adapter.count).first { i ->
            views(list.adapter.getView(i, null, list)).any { it is TextView && it.text.toString() == name }
        }
        SignIn.tapItem(list, position, long = true)
    }

    @Test
    fun theSpaceCardOpensACategory() {
        signedInWith("/Movies/trip.mp4" to "video", "/clip.mkv" to "video2", "/notes.txt" to "hello")
        SignIn.waitFor("the home page's space card") { views(main.window.decorView).any { it.id == R.id.video && it.isShown } }

        shown(R.id.video).tap()
        SignIn.waitFor("the category screen") { SignIn.top() is com.cyviren.compass.home.view.CategoryListActivity }
        val screen = SignIn.top()

        SignIn.waitFor("the videos are listed") { listTexts(screen.window.decorView).containsAll(listOf("clip.mkv", "trip.mp4")) }
        assertFalse("notes.txt" in listTexts(screen.window.decorView))
    }

    @Test
    fun aDeletedFileIsInTheRecycleBin() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")
        deleteAndOpenTheBin("notes.txt")
    }

    @Test
    fun aFileRestoredFromTheBinIsBackInItsFolder() {
        onFilesTab("/Docs/notes.txt" to "hello", "/Docs/keep.txt" to "keep")
        waitForNames("Docs")
        tapRow("Docs")
        waitForNames("keep.txt", "notes.txt")
        val bin = deleteAndOpenTheBin("notes.txt")

        pressBinRow(bin, "notes.txt")
        shown(R.id.btn_to_restore, bin.window.decorView).tap()

        SignIn.waitFor("the bin drops notes.txt") { "notes.txt" !in listTexts(bin.window.decorView) }
        assertEquals("hello", String(user.files.get("/Docs/notes.txt")!!.bytes))
        assertTrue(AppServer.area(server.FilesArea::class.java).bin(user).isEmpty())
        bin.finish()
        SignIn.waitFor("the main screen") { SignIn.top() === main }
        // The app lists a folder at most once in 10 s (a pull before then shows the stored rows): the user pulls until it shows.
        SignIn.waitFor("a pull shows notes.txt in Docs") {
            (fileList() as com.cyviren.compass.ui.widget.PullWidgetListView).triggerRefresh()
            names().sorted() == listOf("keep.txt", "notes.txt")
        }
    }

    @Test
    fun aFileDeletedForGoodLeavesTheBin() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")
        val bin = deleteAndOpenTheBin("notes.txt")

        pressBinRow(bin, "notes.txt")
        shown(R.id.btn_to_delete, bin.window.decorView).tap()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, bin.getString(2132279928))

        SignIn.waitFor("the bin drops notes.txt") { "notes.txt" !in listTexts(bin.window.decorView) }
        assertTrue(AppServer.area(server.FilesArea::class.java).bin(user).isEmpty())
        assertNull(user.files.get("/notes.txt"))
    }

    @Test
    fun anEmptyDriveShowsTheUploadEntriesAndOneMakesAFolder() {
        onFilesTab()
        SignIn.waitFor("the empty guide") { SignIn.findText(main.window.decorView, main.getString(R.string.files_empty_guide)) != null }
        listOf(R.string.upload_choice_photo, R.string.upload_choice_video, R.string.upload_choice_file, R.string.upload_choice_create_folder)
            .forEach { assertNotNull(SignIn.findText(main.window.decorView, main.getString(it))) }

        shown(R.id.newDirBtn).tap()
        typeAndConfirm("Photos")

        waitForNames("Photos")
        assertTrue(user.files.get("/Photos")!!.isDir)
        SignIn.waitFor("the guide is gone") { SignIn.findText(main.window.decorView, main.getString(R.string.files_empty_guide)) == null }
    }

    @Test
    fun aDriveWithFilesShowsNoEmptyGuide() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")
        repeat(5) { SignIn.idle() }
        assertNull(SignIn.findText(main.window.decorView, main.getString(R.string.files_empty_guide)))
        assertTrue(views(main.window.decorView).none { it.id == R.id.newDirBtn && it.isShown })
    }

    @Test
    fun theHomeCardsCounterCountsTheDrivesFiles() {
        onFilesTab("/Movies/trip.mp4" to "video", "/notes.txt" to "hello")
        waitForNames("Movies", "notes.txt")
        // The folder is not counted; the file inside it is.
        assertEquals(2, com.cyviren.compass.home.util.CloudFileCounter.countFiles(main))
    }
}
