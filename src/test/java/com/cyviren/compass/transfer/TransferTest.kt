package com.cyviren.compass.transfer

import com.valnetec.drive.host.tap
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.ui.transfer.TransferListTabActivity
import com.cyviren.compass.ui.cloudfile.TakePhotoHandlerFragment
import com.cyviren.compass.offlinedownload.ui.TransferFailureListActivity
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.ReceiveShareFileActivity
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AppServer
import server.TransferArea
import server.md5
import java.io.File
import kotlin.random.Random

/** Transfers of a signed-in user against the servers' replacement: uploads, downloads, the transfer list. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {

    private fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The device is on Wi-Fi (the system's part).
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun openTab(main: MainActivity, tag: String) {
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        SignIn.waitFor("the tab bar shown (over it: ${SignIn.top()})") { tabs.isShown }
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem).tabTag == tag }.tap()
        SignIn.idle()
    }

    /** The Files tab's upload entry, "file", answered by the document picker with the given file. */
    private fun uploadFromFilesTab(main: MainActivity, file: File) {
        // The main screen sets its upload button up 500 ms after it shows; the Files tab then shows it.
        SignIn.waitFor("the upload button") { main.findViewById<View>(R.id.fab_upload) != null }
        openTab(main, "TAB_FILE")
        shown(main, R.id.fab_upload).tap()
        SignIn.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("UploadFileDialogFragment") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.upload_file).tap()
        SignIn.idle()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertNotNull("the document picker", picker)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The quick-upload offer (VIP) comes first; the user goes on with the normal upload.
        SignIn.waitFor("the quick-upload offer") { main.supportFragmentManager.findFragmentByTag("QuickUploadVipGuideDialog") != null }
        (main.supportFragmentManager.findFragmentByTag("QuickUploadVipGuideDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.continueOperator).tap()
        SignIn.idle()
    }

    @Test
    fun aLocalFileUploadedFromTheFilesTabIsStoredWithItsSizeAndMd5() {
        grantStorage()
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val bytes = Random(7).nextBytes(4 * 1024 * 1024 + 1000) // two blocks
        val file = File(main.cacheDir, "report.pdf").apply { writeBytes(bytes) }
        uploadFromFilesTab(main, file)
        val files = AppServer.store.userByName(name)!!.files
        SignIn.waitFor("the upload") { files.get("/report.pdf") != null }
        assertEquals(bytes.size.toLong(), files.get("/report.pdf")!!.size)
        assertEquals(md5(bytes), files.get("/report.pdf")!!.md5)
        SignIn.waitFor("the task finished in the list") { uploadRows()["/report.pdf"]?.first == 110 }
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The Files tab's list that the user sees now. */
    private fun fileList(main: MainActivity): ListView? = fragments(main.supportFragmentManager)
        .filterIsInstance<NewBaseFileFragment>().lastOrNull { it.isResumed && it.view?.isShown == true }
        ?.view?.findViewById(R.id.listview)

    /** The names that the Files tab's rows show. */
    private fun names(main: MainActivity): List<String> {
        val list = fileList(main) ?: return emptyList()
        val adapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        return (0 until adapter.count).map { i -> adapter.getView(i, null, list).findViewById<TextView>(R.id.text1).text.toString() }
    }

    /** The shown view with the id on the screen. */
    private fun shown(activity: Activity, id: Int): View = views(activity.window.decorView).firstOrNull { it.id == id && it.isShown }
        ?: throw AssertionError("no shown view ${activity.resources.getResourceEntryName(id)}")

    /** On the Files tab, long-presses the file's row and taps the download button (after [meanwhile], once the row shows). */
    private fun downloadFromFilesTab(main: MainActivity, name: String, meanwhile: () -> Unit = {}) {
        openTab(main, "TAB_FILE")
        SignIn.waitFor("the list shows $name") { name in names(main) }
        meanwhile()
        val list = fileList(main)!!
        val position = names(main).indexOf(name) + list.headerViewsCount
        SignIn.tapItem(list, position, long = true)
        shown(main, R.id.btn_to_download).tap()
        SignIn.idle()
    }

    @Test
    fun aCloudFileDownloadedFromTheFilesTabHoldsTheStoredBytes() {
        grantStorage()
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        val bytes = Random(11).nextBytes(300 * 1024)
        user.files.put("/manual.pdf", bytes)
        val main = SignIn.signIn(name, "secret")
        downloadFromFilesTab(main, "manual.pdf")
        SignIn.waitFor("the download finished") { downloadRows()["/manual.pdf"]?.second == 110 }
        assertArrayEquals(bytes, localBytes("/manual.pdf"))
        // The transfer list shows it among the finished downloads.
        val list = openTransferList(main)
        SignIn.waitFor("the list shows manual.pdf finished") { taskRow(list, "manual.pdf")?.first == 110L }
    }

    @Test
    fun aDownloadWhoseLinkExpiredIsLocatedAgainAndHoldsTheStoredBytes() {
        grantStorage()
        val name = SignIn.newName()
        val bytes = Random(43).nextBytes(200 * 1024)
        AppServer.store.signIn(name, "secret")!!.files.put("/manual.pdf", bytes)
        // The first link that the app is given has expired when it is used.
        AppServer.area(TransferArea::class.java).expireOnce += "/manual.pdf"
        val main = SignIn.signIn(name, "secret")
        downloadFromFilesTab(main, "manual.pdf")
        SignIn.waitFor("the download ended") { downloadRows()["/manual.pdf"]?.second in setOf(106, 110) }
        assertEquals(110, downloadRows()["/manual.pdf"]?.second)
        assertArrayEquals(bytes, localBytes("/manual.pdf"))
    }

    @Test
    fun twoFilesTickedTogetherInTheFilesTabAreBothDownloaded() {
        grantStorage()
        val name = SignIn.newName()
        val files = AppServer.store.signIn(name, "secret")!!.files
        val invoice = Random(41).nextBytes(260 * 1024)
        val notes = "Ridge trail: 4 km; water at the 2nd bridge, camp at 6.\n".toByteArray()
        files.put("/invoice-0412.pdf", invoice)
        files.put("/field-notes.txt", notes)
        val main = SignIn.signIn(name, "secret")
        openTab(main, "TAB_FILE")
        SignIn.waitFor("the list shows both files") { names(main).containsAll(listOf("invoice-0412.pdf", "field-notes.txt")) }
        SignIn.waitFor("the app's first sync to end") { System.currentTimeMillis() - server.FilesArea.lastCall > 500 }
        val list = fileList(main)!!
        SignIn.tapItem(list, names(main).indexOf("field-notes.txt") + list.headerViewsCount, long = true)
        SignIn.tapItem(list, names(main).indexOf("invoice-0412.pdf") + list.headerViewsCount)
        shown(main, R.id.btn_to_download).tap()
        SignIn.waitFor("both downloads finished") {
            listOf("/invoice-0412.pdf", "/field-notes.txt").all { downloadRows()[it]?.second == 110 }
        }
        assertArrayEquals(invoice, localBytes("/invoice-0412.pdf"))
        assertArrayEquals(notes, localBytes("/field-notes.txt"))
        val transfers = openTransferList(main)
        SignIn.waitFor("the list shows both finished") {
            taskRow(transfers, "invoice-0412.pdf")?.first == 110L && taskRow(transfers, "field-notes.txt")?.first == 110L
        }
    }

    /** Opens the transfer list from the Files tab's title bar. */
    private fun openTransferList(main: MainActivity): Activity {
        openTab(main, "TAB_FILE")
        shown(main, R.id.file_list_title_right_two).tap()
        SignIn.waitFor("the transfer list") { SignIn.top() is TransferListTabActivity }
        return SignIn.top()
    }

    /** The transfer list's row that shows the name, as its adapter draws it: its group (state) and row. */
    private fun taskRow(screen: Activity, name: String): Pair<Long, View>? {
        val list = views(screen.window.decorView).filterIsInstance<ExpandableListView>().firstOrNull { it.isShown } ?: return null
        val adapter = list.expandableListAdapter ?: return null
        for (g in 0 until adapter.groupCount) for (c in 0 until adapter.getChildrenCount(g)) {
            val row = adapter.getChildView(g, c, false, null, list)
            if (views(row).any { it is TextView && it.text.toString() == name }) return adapter.getGroupId(g) to row
        }
        return null
    }

    /** The state that the button of the row that shows the name acts on (104 running, 105 paused), or null. */
    private fun taskButtonState(screen: Activity, name: String): Int? =
        taskRow(screen, name)?.second?.findViewById<View>(R.id.btn_box)?.getTag(R.id.TAG_STATE) as Int?

    /** The progress (percent) that the row that shows the name draws. */
    private fun taskProgress(screen: Activity, name: String): Int? =
        taskRow(screen, name)?.second?.findViewById<android.widget.ProgressBar>(R.id.progress_bar)?.progress

    /** The bytes done and the size of the download of the cloud path, as its row holds them. */
    private fun downloadOffset(remote: String): Pair<Long, Long> =
        RuntimeEnvironment.getApplication().contentResolver.query(TransferContract.DownloadTasks.buildUri(Account.getSecretKey()),
            arrayOf("offset_size", "size"), "remote_url=?", arrayOf(remote), null)!!.use { it.moveToFirst(); it.getLong(0) to it.getLong(1) }

    /**
     * Scrolls the transfer list to the row (or group bar) that shows the text, as a person does, and gives the shown,
     * sized view with the id in it.
     */
    private fun shownIn(screen: Activity, text: String, id: Int): View? {
        for (list in views(screen.window.decorView).filterIsInstance<ExpandableListView>().filter { it.isShown }) {
            val adapter = list.expandableListAdapter ?: continue
            for (g in 0 until adapter.groupCount) for (c in -1 until adapter.getChildrenCount(g)) {
                val view = if (c < 0) adapter.getGroupView(g, false, null, list) else adapter.getChildView(g, c, false, null, list)
                if (views(view).none { it is TextView && it.text.toString() == text }) continue
                val packed = if (c < 0) ExpandableListView.getPackedPositionForGroup(g) else ExpandableListView.getPackedPositionForChild(g, c)
                list.setSelection(list.getFlatListPosition(packed))
                SignIn.idle()
                return (0 until list.childCount).map { list.getChildAt(it) }
                    .firstOrNull { row -> views(row).any { it is TextView && it.isShown && it.text.toString() == text } }
                    ?.let { row -> views(row).firstOrNull { it.id == id && it.isShown && it.width > 0 && it.height > 0 } }
            }
        }
        return null
    }

    /** Taps the state button of the row that shows the name (pause or resume, by the row's state). */
    private fun tapTaskButton(screen: Activity, name: String) {
        SignIn.waitFor("the row of $name shown") { shownIn(screen, name, R.id.btn_box) != null }
        shownIn(screen, name, R.id.btn_box)!!.tap()
        SignIn.idle()
    }

    /** Whether a transmitter's worker still downloads the cloud path (DownloadTransmitter names it by the task's id). */
    private fun transmitting(remote: String): Boolean {
        val id = RuntimeEnvironment.getApplication().contentResolver.query(TransferContract.DownloadTasks.buildUri(Account.getSecretKey()),
            arrayOf("_id"), "remote_url=?", arrayOf(remote), null)!!.use { it.moveToFirst(); it.getInt(0) }
        return Thread.getAllStackTraces().keys.any { it.isAlive && it.name == "DownloadTransmitter-$id" }
    }

    @Test
    fun aDownloadPausedAndResumedFromTheTransferListEndsWithTheStoredBytes() {
        grantStorage()
        val name = SignIn.newName()
        val bytes = Random(13).nextBytes(1024 * 1024)
        AppServer.store.signIn(name, "secret")!!.files.put("/archive.zip", bytes)
        // The link's first answer trickles: the download still runs when the user pauses it.
        AppServer.area(TransferArea::class.java).slowOnce += "/archive.zip"
        val main = SignIn.signIn(name, "secret")
        downloadFromFilesTab(main, "archive.zip")
        val list = openTransferList(main)
        // The running row shows its progress.
        SignIn.waitFor("the download running") {
            downloadRows()["/archive.zip"]?.second == 104 && taskButtonState(list, "archive.zip") == 104 && taskProgress(list, "archive.zip")!! > 0
        }
        val local = downloadRows()["/archive.zip"]!!.first
        tapTaskButton(list, "archive.zip")
        SignIn.waitFor("the download paused") { downloadRows()["/archive.zip"]?.second == 105 && taskButtonState(list, "archive.zip") == 105 }
        // Paused, its transfer stops: the part file keeps what came and the row stays paused.
        SignIn.waitFor("the transfer stopped") { !transmitting("/archive.zip") }
        val part = File(localFile("/archive.zip").path + ".download")
        val kept = part.length()
        assertTrue("part file of $kept bytes", kept in 1 until bytes.size)
        // The paused row shows how far the download got.
        val (done, size) = downloadOffset("/archive.zip")
        assertEquals(bytes.size.toLong(), size)
        SignIn.waitFor("the paused row's progress") { taskProgress(list, "archive.zip") == (done * 100 / size).toInt() }
        assertEquals(105, downloadRows()["/archive.zip"]?.second)
        assertEquals(kept, part.length())
        tapTaskButton(list, "archive.zip")
        SignIn.waitFor("the download finished") { downloadRows()["/archive.zip"]?.second == 110 && taskRow(list, "archive.zip")?.first == 110L }
        assertEquals(local, downloadRows()["/archive.zip"]!!.first)
        assertArrayEquals(bytes, localBytes("/archive.zip"))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aFailedDownloadRetriedFromTheFailureListEndsWithTheStoredBytes() {
        grantStorage()
        val name = SignIn.newName()
        val bytes = Random(17).nextBytes(200 * 1024)
        AppServer.store.signIn(name, "secret")!!.files.put("/notes.pdf", bytes)
        // The link's first answer is a server fault.
        AppServer.area(TransferArea::class.java).failOnce += "/notes.pdf"
        val main = SignIn.signIn(name, "secret")
        downloadFromFilesTab(main, "notes.pdf")
        SignIn.waitFor("the download failed") { downloadRows()["/notes.pdf"]?.second == 106 }
        // The list counts it in its failed bar, not among the finished ones; the bar opens the failure list.
        val list = openTransferList(main)
        val failures = openFailureList(list)
        assertEquals(null, taskRow(list, "notes.pdf"))
        SignIn.waitFor("the failure list shows notes.pdf") { SignIn.findText(failures.window.decorView, "notes.pdf") != null }
        SignIn.draw(failures, "target/transfer-failures.png")
        shown(failures, R.id.ivSelect).tap()
        shown(failures, R.id.retryBtn).tap()
        SignIn.waitFor("the download finished") { downloadRows()["/notes.pdf"]?.second == 110 && taskRow(list, "notes.pdf")?.first == 110L }
        SignIn.draw(list, "target/transfer-list.png")
        assertArrayEquals(bytes, localBytes("/notes.pdf"))
    }

    /** Opens the failure list from the transfer list's failed bar, which counts one failed download. */
    private fun openFailureList(list: Activity): Activity {
        val count = list.getString(R.string.failed_download_count, 1)
        SignIn.waitFor("the failed bar counts 1") { shownIn(list, count, R.id.detailBtn) != null }
        shownIn(list, count, R.id.detailBtn)!!.tap()
        SignIn.waitFor("the failure list") { SignIn.top() is TransferFailureListActivity }
        return SignIn.top()
    }

    @Test
    fun aDownloadOfAFileGoneFromTheServerIsListedAsFailedWithItsReason() {
        grantStorage()
        val name = SignIn.newName()
        val files = AppServer.store.signIn(name, "secret")!!.files
        files.put("/draft.pdf", Random(37).nextBytes(50 * 1024))
        val main = SignIn.signIn(name, "secret")
        // The file is deleted on the server (from another device) after the Files tab listed it.
        downloadFromFilesTab(main, "draft.pdf") { files.remove("/draft.pdf") }
        SignIn.waitFor("the download failed") { downloadRows()["/draft.pdf"]?.second == 106 }
        val failures = openFailureList(openTransferList(main))
        // The row gives the download's reason: no link for the file.
        SignIn.waitFor("the failure list shows draft.pdf") { SignIn.findText(failures.window.decorView, "draft.pdf") != null }
        assertNotNull(SignIn.findText(failures.window.decorView, "no url"))
    }

    /** Long-presses the transfer list's row that shows the name (the list's edit mode starts with it checked). */
    private fun longPressTask(screen: Activity, name: String) {
        val list = views(screen.window.decorView).filterIsInstance<ExpandableListView>().first { it.isShown }
        val adapter = list.expandableListAdapter
        for (g in 0 until adapter.groupCount) for (c in 0 until adapter.getChildrenCount(g)) {
            val row = adapter.getChildView(g, c, false, null, list)
            if (views(row).none { it is TextView && it.text.toString() == name }) continue
            val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c))
            SignIn.tapItem(list, flat, long = true, id = adapter.getChildId(g, c))
            return
        }
        throw AssertionError("no row shows $name")
    }

    @Test
    fun aDownloadDeletedWithItsFileFromTheTransferListLeavesNeitherTaskNorFile() {
        grantStorage()
        val name = SignIn.newName()
        AppServer.store.signIn(name, "secret")!!.files.put("/old.pdf", Random(19).nextBytes(100 * 1024))
        val main = SignIn.signIn(name, "secret")
        downloadFromFilesTab(main, "old.pdf")
        SignIn.waitFor("the download finished") { downloadRows()["/old.pdf"]?.second == 110 }
        // The device's entry of the downloaded file (MediaStore's Downloads).
        val media = Uri.parse(downloadRows()["/old.pdf"]!!.first)
        val list = openTransferList(main)
        SignIn.waitFor("the list shows old.pdf finished") { taskRow(list, "old.pdf")?.first == 110L }
        longPressTask(list, "old.pdf")
        shown(list, R.id.edit_tools_delete_btn).tap()
        SignIn.idle()
        // The dialog's second choice deletes the task and its downloaded file.
        val dialog = fragments((list as androidx.fragment.app.FragmentActivity).supportFragmentManager).filterIsInstance<DialogFragment>().last()
        dialog.requireView().findViewById<View>(R.id.tv_second_choice).tap()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        SignIn.waitFor("the task and its file deleted") {
            "/old.pdf" !in downloadRows() && taskRow(list, "old.pdf") == null && resolver.query(media, null, null, null, null)?.use { it.count } == 0
        }
        assertNotNull("the cloud file stays", AppServer.store.userByName(name)!!.files.get("/old.pdf"))
    }

    /**
     * A file that another app shares: an entry of the device's Downloads (MediaStore) with the bytes, its content URI
     * and file name. The host's media store opens no streams, so the system's part serves the entry's file.
     */
    private fun shared(name: String, bytes: ByteArray): Pair<Uri, String> {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
        val data = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        val file = File(data).apply { parentFile!!.mkdirs() }.apply { writeBytes(bytes) }
        shadowOf(resolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return uri to file.name
    }

    @Test
    fun twoFilesSharedFromAnotherAppAreUploadedIntoTheChosenFolder() {
        grantStorage()
        val name = SignIn.newName()
        val files = AppServer.store.signIn(name, "secret")!!.files
        files.mkdir("/Inbox")
        val main = SignIn.signIn(name, "secret")
        val first = Random(23).nextBytes(150 * 1024)
        val second = Random(29).nextBytes(60 * 1024)
        val (firstUri, firstName) = shared("scan.pdf", first)
        val (secondUri, secondName) = shared("list.txt", second)
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setClass(main, ReceiveShareFileActivity::class.java).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(firstUri, secondUri))
        SignIn.start(share)
        SignIn.waitFor("the folder picker") { SignIn.top() is SelectFolderActivity }
        val picker = SignIn.top()
        val folders = picker.findViewById<ListView>(android.R.id.list)
        val rowOf = { text: String -> (0 until folders.adapter.count).firstOrNull { i ->
            views(folders.adapter.getView(i, null, folders)).any { it is TextView && it.text.toString() == text } } }
        SignIn.waitFor("the picker lists Inbox") { rowOf("Inbox") != null }
        val position = rowOf("Inbox")!!
        SignIn.tapItem(folders, position)
        SignIn.waitFor("the picker opens Inbox") { rowOf("Inbox") == null }
        picker.findViewById<View>(R.id.button_select).tap()
        SignIn.waitFor("both files uploaded into Inbox") {
            files.get("/Inbox/$firstName")?.md5 == md5(first) && files.get("/Inbox/$secondName")?.md5 == md5(second)
        }
        SignIn.waitFor("both tasks finished in the list") {
            uploadRows()["/Inbox/$firstName"]?.first == 110 && uploadRows()["/Inbox/$secondName"]?.first == 110
        }
    }

    @Test
    fun aFileSharedFromAnotherAppsContentProviderIsUploadedWithItsBytes() {
        grantStorage()
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val bytes = Random(31).nextBytes(120 * 1024)
        File(main.cacheDir, "minutes.pdf").writeBytes(bytes)
        Robolectric.setupContentProvider(SharedFilesProvider::class.java, "org.example.notes.files")
        val uri = Uri.parse("content://org.example.notes.files/minutes.pdf")
        // The other app's intent as the system hands it over: the stream in the extra and in the clip data.
        val share = Intent(Intent.ACTION_SEND).setClass(main, ReceiveShareFileActivity::class.java).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri).apply { clipData = ClipData.newRawUri(null, uri) }
        SignIn.start(share)
        SignIn.waitFor("the folder picker") { SignIn.top() is SelectFolderActivity }
        shown(SignIn.top(), R.id.button_select).tap()
        val files = AppServer.store.userByName(name)!!.files
        SignIn.waitFor("the upload") { files.get("/minutes.pdf")?.md5 == md5(bytes) }
        SignIn.waitFor("the task finished in the list") { uploadRows()["/minutes.pdf"]?.first == 110 }
    }

    @Test
    fun anUploadOfAFileThatNoLongerExistsFailsWithItsMessageAndStoresNothing() {
        grantStorage()
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        // The picked file is gone before the upload reads it.
        uploadFromFilesTab(main, File(main.cacheDir, "gone.pdf"))
        SignIn.waitFor("the message") { main.getString(R.string.upload_filter_all_empty) in uploadToastTexts() }
        assertEquals(null, uploadRows()["/gone.pdf"])
        assertEquals(emptyList<Any>(), AppServer.store.userByName(name)!!.files.all())
    }

    @Test
    fun takingAPhotoWithNoCameraAppClosesTheUploadSheet() {
        grantStorage()
        val main = SignIn.signIn()
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        // The device has no camera app: starting the capture intent fails (the system's part).
        shadowOf(main.application).checkActivities(true)
        assertNull(main.packageManager.resolveActivity(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0))
        val sheets = mutableListOf<TakePhotoHandlerFragment>()
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                if (f is TakePhotoHandlerFragment) sheets += f
            }
        }, false)
        SignIn.waitFor("the upload button") { main.findViewById<View>(R.id.fab_upload) != null }
        openTab(main, "TAB_FILE")
        shown(main, R.id.fab_upload).tap()
        SignIn.idle()
        val upload = main.supportFragmentManager.findFragmentByTag("UploadFileDialogFragment") as DialogFragment
        upload.requireView().findViewById<View>(R.id.upload_take_photo).tap()
        SignIn.waitFor("the take-photo sheet") { sheets.isNotEmpty() }
        val sheet = sheets.single()
        SignIn.waitFor("the take-photo sheet to close") {
            !sheet.isAdded && sheet.dialog?.isShowing != true
        }
        assertEquals(null, main.supportFragmentManager.findFragmentByTag(TakePhotoHandlerFragment.TAG))
        // The app keeps running on its main screen, the upload button there again.
        assertFalse(main.isFinishing)
        assertTrue(SignIn.top() === main)
        shown(main, R.id.fab_upload)
    }

    /**
     * The texts of the app's upload toast, a float view that the app keeps for its life (the float view manager of an
     * earlier test's application may hold it off this test's screen, so its texts are read where it is).
     */
    private fun uploadToastTexts(): List<String> {
        val toast = com.cyviren.compass.util.toast.toast
        val ref = toast.javaClass.getDeclaredField("floatViewRef").apply { isAccessible = true }.get(toast) as java.lang.ref.WeakReference<*>?
        val view = ref?.get() as View? ?: return emptyList()
        return views(view).filterIsInstance<TextView>().map { it.text.toString() }
    }

    /** The device file that the download of the cloud path writes (a MediaStore entry's file). */
    private fun localFile(remote: String): File {
        val local = downloadRows()[remote]!!.first
        if (!local.startsWith("content:")) return File(local)
        val data = RuntimeEnvironment.getApplication().contentResolver.query(Uri.parse(local),
            arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        return File(data)
    }

    /** The bytes of the device file that the download of the cloud path wrote. */
    private fun localBytes(remote: String): ByteArray = localFile(remote).readBytes()

    /** The download rows of the signed-in account: remote path to (local path, state). */
    private fun downloadRows(): Map<String, Pair<String, Int>> {
        val uri = TransferContract.DownloadTasks.buildUri(Account.getSecretKey())
        val rows = HashMap<String, Pair<String, Int>>()
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                rows[c.getString(c.getColumnIndexOrThrow("remote_url"))] =
                    c.getString(c.getColumnIndexOrThrow("local_url")) to c.getInt(c.getColumnIndexOrThrow("state"))
            }
        }
        return rows
    }

    /** The upload rows of the signed-in account: remote path to (state, inner error code). */
    private fun uploadRows(): Map<String, Pair<Int, Int>> {
        val uri = TransferContract.UploadTasks.buildUri(Account.getSecretKey())
        val rows = HashMap<String, Pair<Int, Int>>()
        RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                rows[c.getString(c.getColumnIndexOrThrow("remote_url"))] =
                    c.getInt(c.getColumnIndexOrThrow("state")) to c.getInt(c.getColumnIndexOrThrow("extra_info_num"))
            }
        }
        return rows
    }
}

/** Another app's content provider that shares its files: a row of a file's name and size, the file opened read-only. */
class SharedFilesProvider : ContentProvider() {
    private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val columns = (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
        return MatrixCursor(columns.toTypedArray()).apply {
            addRow(columns.map { if (it == OpenableColumns.SIZE) file(uri).length() else file(uri).name })
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri) = "application/pdf"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
