package com.cyviren.compass.files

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
        tab.performClick()
        SignIn.waitFor("the Files tab's list") { fileList() != null }
    }

    private fun signedInWith(vararg entries: Pair<String, String?>) {
        val name = SignIn.newName()
        user = AppServer.store.signIn(name, "secret")!!
        entries.forEach { (path, text) -> if (text == null) user.files.mkdir(path) else user.files.put(path, text.toByteArray()) }
        System.setProperty("server.debug", "1"); org.robolectric.shadows.ShadowLog.stream = System.out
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
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        SignIn.idle()
    }


    /** Long-presses the row that shows the name (the list goes to its edit mode with the row selected). */
    private fun pressRow(name: String) {
        val list = fileList()!!
        val index = names().indexOf(name)
        assertTrue("a row shows $name", index >= 0)
        val position = index + list.headerViewsCount
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        SignIn.idle()
    }

    /** The shown view with the id on the screen. */
    private fun shown(id: Int, root: View = main.window.decorView): View =
        views(root).firstOrNull { it.id == id && it.isShown } ?: throw AssertionError("no shown view ${main.resources.getResourceEntryName(id)}")

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** Types the name into the latest dialog's field and confirms it. */
    private fun typeAndConfirm(text: String) {
        val dialog = dialog() as com.cyviren.compass.ui.widget.EditLoadingDialog
        dialog.editText.setText(text)
        dialog.rightBtn.performClick()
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

        shown(R.id.fab_upload).performClick()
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

        shown(R.id.fab_upload).performClick()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(R.string.upload_choice_create_folder))
        typeAndConfirm("Docs")

        SignIn.waitFor("the message") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == main.getString(2132279980) }
        assertEquals(listOf("/Docs"), user.files.all().map { it.path })
        assertEquals(listOf("Docs"), names())
    }

    @Test
    fun renamesAFile() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")

        pressRow("notes.txt")
        shown(R.id.btn_to_rename).performClick()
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
        shown(R.id.btn_to_delete).performClick()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))

        waitForNames("keep.txt")
        assertNull(user.files.get("/notes.txt"))
        assertNotNull(user.files.get("/keep.txt"))
    }

    /** The texts of the rows of the lists shown under the root, as their adapters draw them. */
    private fun listTexts(root: View): List<String> = views(root).filterIsInstance<ListView>().filter { it.isShown }.flatMap { list ->
        (0 until list.adapter.count).flatMap { i -> views(list.adapter.getView(i, null, list)).filterIsInstance<TextView>().map { it.text.toString() } }
    }

    /** Opens the search screen from the search bar and confirms the keyword with the Enter key. */
    private fun search(keyword: String): android.app.Activity {
        (shown(R.id.search_container) as ViewGroup).getChildAt(0).performClick()
        SignIn.waitFor("the search screen") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.SearchActivity }
        val screen = SignIn.top()
        val box = views(screen.window.decorView).filterIsInstance<EditText>().first { it.isShown }
        box.setText(keyword)
        box.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        SignIn.idle()
        return screen
    }

    @Test
    fun searchesByName() {
        onFilesTab("/Docs/report-2024.pdf" to "pdf", "/notes.txt" to "hello", "/Docs/other.txt" to "x")
        waitForNames("Docs", "notes.txt")

        val screen = search("report")

        SignIn.waitFor("the search result") { "report-2024.pdf" in listTexts(screen.window.decorView) }
        assertFalse("notes.txt" in listTexts(screen.window.decorView))
        assertFalse("other.txt" in listTexts(screen.window.decorView))
        assertNotNull(user.files.get("/Docs/report-2024.pdf"))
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
    fun showsACategory() {
        onFilesTab("/Movies/trip.mp4" to "video", "/clip.mkv" to "video2", "/notes.txt" to "hello", "/a.jpg" to "img")
        waitForNames("Movies", "a.jpg", "clip.mkv", "notes.txt")

        shown(R.id.file_list_title_right_one).performClick()
        SignIn.idle()
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.item1).performClick()

        waitForNames("clip.mkv", "trip.mp4")
        assertEquals(1, user.files.get("/Movies/trip.mp4")!!.category)
    }

    /** Deletes the file of the row through the Files tab. */
    private fun deleteRow(name: String) {
        pressRow(name)
        shown(R.id.btn_to_delete).performClick()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(2132280395))
        SignIn.waitFor("$name deleted") { name !in names() }
    }

    /** Opens the recycle bin from the drawer and waits for its list to show the names. */
    private fun openRecycleBin(vararg expected: String): android.app.Activity {
        shown(R.id.setting_recyclebin).performClick()
        SignIn.waitFor("the recycle bin") { SignIn.top() is com.cyviren.compass.files.ui.cloudfile.RecycleBinActivity }
        val bin = SignIn.top()
        SignIn.waitFor("the recycle bin lists ${expected.toList()}") { expected.all { it in listTexts(bin.window.decorView) } }
        return bin
    }

    /** Long-presses the recycle bin's row and taps the bottom bar's button. */
    private fun binAction(bin: android.app.Activity, name: String, button: Int) {
        val list = views(bin.window.decorView).filterIsInstance<ListView>().first { it.isShown }
        val adapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        val index = (0 until adapter.count).first { i ->
            views(adapter.getView(i, null, list)).any { it is TextView && it.text.toString() == name }
        }
        val position = index + list.headerViewsCount
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(position, null, list), position, 0)
        SignIn.idle()
        shown(button, bin.window.decorView).performClick()
        SignIn.idle()
    }

    @Test
    fun restoresFromTheRecycleBin() {
        onFilesTab("/notes.txt" to "hello", "/keep.txt" to "keep")
        waitForNames("keep.txt", "notes.txt")
        deleteRow("notes.txt")

        val bin = openRecycleBin("notes.txt")
        binAction(bin, "notes.txt", R.id.btn_to_restore)

        SignIn.waitFor("notes.txt back in the drive") { user.files.get("/notes.txt") != null }
        assertEquals("hello", String(user.files.get("/notes.txt")!!.bytes))
        SignIn.waitFor("the bin is empty") { "notes.txt" !in listTexts(bin.window.decorView) }
    }

    @Test
    fun deletesForGoodFromTheRecycleBin() {
        onFilesTab("/notes.txt" to "hello")
        waitForNames("notes.txt")
        deleteRow("notes.txt")

        val bin = openRecycleBin("notes.txt")
        binAction(bin, "notes.txt", R.id.btn_to_delete)
        SignIn.clickText(dialog().window!!.decorView, bin.getString(2132280395))

        SignIn.waitFor("the bin is empty") { "notes.txt" !in listTexts(bin.window.decorView) }
        assertNull(user.files.get("/notes.txt"))
    }

    @Test
    fun theSpaceCardOpensACategory() {
        signedInWith("/Docs/report.pdf" to "pdf", "/notes.txt" to "hello", "/a.jpg" to "img")

        shown(R.id.document).performClick()
        SignIn.waitFor("the category screen") { SignIn.top() is com.cyviren.compass.home.view.CategoryListActivity }
        val screen = SignIn.top()

        SignIn.waitFor("the documents") { listOf("notes.txt", "report.pdf").all { it in listTexts(screen.window.decorView) } }
        assertFalse("a.jpg" in listTexts(screen.window.decorView))
        assertEquals(4, user.files.get("/Docs/report.pdf")!!.category)
    }

    /** From the selected row's "more" actions, the action of the title, then the folder picked in the picker. */
    private fun moreActionToFolder(row: String, action: Int, folder: String) {
        pressRow(row)
        shown(R.id.btn_more).performClick()
        SignIn.idle()
        SignIn.clickText(dialog().window!!.decorView, main.getString(action))
        SignIn.waitFor("the folder picker") { SignIn.top() is com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity }
        val picker = SignIn.top()
        val list = picker.findViewById<ListView>(android.R.id.list)
        SignIn.waitFor("the picker lists $folder") { folder in listTexts(picker.window.decorView) }
        val index = (0 until list.adapter.count).first { i ->
            views(list.adapter.getView(i, null, list)).any { it is TextView && it.text.toString() == folder }
        }
        list.performItemClick(list.adapter.getView(index, null, list), index, list.adapter.getItemId(index))
        SignIn.idle()
        picker.findViewById<View>(R.id.button_select).performClick()
        SignIn.waitFor("the picker closes") { SignIn.top() === main }
    }

    @Test
    fun movesAFileToAnotherFolder() {
        onFilesTab("/Archive" to null, "/notes.txt" to "hello")
        waitForNames("Archive", "notes.txt")

        moreActionToFolder("notes.txt", R.string.move_to, "Archive")

        waitForNames("Archive")
        assertNull(user.files.get("/notes.txt"))
        assertEquals("hello", String(user.files.get("/Archive/notes.txt")!!.bytes))
        tapRow("Archive")
        waitForNames("notes.txt")
    }

    @Test
    fun copiesAFileToAnotherFolder() {
        onFilesTab("/Archive" to null, "/notes.txt" to "hello")
        waitForNames("Archive", "notes.txt")

        moreActionToFolder("notes.txt", R.string.copy_to, "Archive")

        SignIn.waitFor("the copy") { user.files.get("/Archive/notes.txt") != null }
        assertEquals("hello", String(user.files.get("/notes.txt")!!.bytes))
        assertEquals("hello", String(user.files.get("/Archive/notes.txt")!!.bytes))
        waitForNames("Archive", "notes.txt")
        tapRow("Archive")
        waitForNames("notes.txt")
    }
}
