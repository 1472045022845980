package com.valnetec.drive.share

import com.valnetec.drive.host.tap
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.cyviren.compass.offlinedownload.ui.OfflineListFragment
import com.cyviren.compass.ui.transfer.TransferListTabActivity
import android.widget.Button
import android.widget.CheckBox
import com.cyviren.compass.offlinedownload.ui.TransferFailureListActivity
import com.jaldevel.drive.permission.view.PermissionDialogActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import com.jaldevel.drive.offlinedownload.ui.BTFileListActivity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.cyviren.compass.offlinedownload.ui.MagnetFileListActivity
import com.cyviren.compass.offlinedownload.ui.OfflineUploadActivity
import com.cyviren.compass.offlinedownload.ui.OfflineUploadLinkFragment
import com.cyviren.compass.ui.MainActivity
import com.jaldevel.drive.R
import com.valnetec.drive.host.SignIn
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.md5

/** The Downloads tab's link box adds a cloud download; the replacement fetches the link into the drive. */
@RunWith(RobolectricTestRunner::class)
class CloudDownloadTest {

    @Test
    fun httpLinkFromTheDownloadsTabIsFetchedIntoTheDrive() {
        val bytes = ByteArray(40_000) { (it * 7).toByte() }
        val source = MockWebServer().apply {
            // the body comes slowly (40 kB in about a second), so the task is seen running first
            enqueue(MockResponse().setBody(Buffer().write(bytes)).throttleBody(4000, 100, java.util.concurrent.TimeUnit.MILLISECONDS))
            start()
        }
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val box = linkBox(main)
        val edit = box.requireView().findViewById<EditText>(R.id.edt_link)
        val upload = box.requireView().findViewById<Button>(R.id.btn_upload)

        // an empty (blank) link can't be sent; a malformed one is refused with its message; neither adds a task
        edit.setText("  ")
        SignIn.idle()
        org.junit.Assert.assertFalse(upload.isEnabled)
        edit.setText("not a link")
        upload.tap()
        SignIn.idle()
        assertEquals(main.getString(R.string.clouddownload_addlink_hint),
            box.requireView().findViewById<TextView>(R.id.tv_error).text.toString())
        SignIn.runServices()
        assertEquals(0, tasks(name).length())

        edit.setText(source.url("/files/notes.bin").toString())
        upload.tap()
        val user = AppServer.store.userByName(name)!!
        until("the task running") { tasks(name).optJSONObject(0)?.optInt("status") == 1 }
        until("the link fetched into the drive") { user.files.get("/From：Video Downloader/notes.bin") != null }
        assertEquals(md5(bytes), user.files.get("/From：Video Downloader/notes.bin")!!.md5)
        until("the task done") { tasks(name).optJSONObject(0)?.optInt("status") == 0 }
        source.shutdown()
    }

    @Test
    fun magnetLinkOpensItsFileListAndEd2kTaskEndsFailed() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val box = linkBox(main)

        send(box, "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=holiday.mkv&xl=123456")
        until("the magnet's file list") { SignIn.top() is MagnetFileListActivity }
        SignIn.top().finish()

        send(box, "ed2k://|file|song.mp3|4096|0123456789ABCDEF0123456789ABCDEF|/")
        until("the ed2k task added") { tasks(name).length() == 1 }
        val task = tasks(name).getJSONObject(0)
        assertEquals(3, task.getInt("type"))
        assertEquals("no peer network here: the task fails", 5, task.getInt("status"))
    }

    @Test
    fun aFailedTaskIsDeletedFromTheCloudDownloadTab() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        send(linkBox(main), "ed2k://|file|song.mp3|4096|0123456789ABCDEF0123456789ABCDEF|/")
        until("the ed2k task failed") { tasks(name).optJSONObject(0)?.optInt("status") == 5 }

        // the tab's failed bar opens the failed tasks, all chosen, then deleted
        val list = cloudTab(main)
        var bar: View? = null
        try {
            until("the failed bar") {
                bar = views(list).firstOrNull { it.id == R.id.detailBtn }
                bar != null
            }
        } catch (e: AssertionError) {
            throw AssertionError("the list: ${SignIn.unreachable(list)}", e)
        }
        bar!!.tap()
        until("the failed tasks") { SignIn.top() is TransferFailureListActivity }
        val failed = SignIn.top()
        val rows = failed.findViewById<ListView>(R.id.listView)
        until("the failed task listed") { rows.adapter.count == 1 }
        failed.findViewById<View>(R.id.ivSelect).tap()
        failed.findViewById<View>(R.id.deleteBtn).tap()
        // the failed list asks first to read the device's media: the app's dialog, whose button goes on to the
        // system's request, which the user allows; then the user deletes again
        until("the permission dialog") { SignIn.top() is PermissionDialogActivity && ShadowDialog.getLatestDialog()?.isShowing == true }
        val asking = SignIn.top()
        SignIn.clickText(ShadowDialog.getLatestDialog().window!!.decorView, asking.getString(R.string.ok))
        val request = org.robolectric.Shadows.shadowOf(asking).lastRequestedPermission
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        until("back on the failed tasks") { SignIn.top() === failed }
        failed.findViewById<View>(R.id.deleteBtn).tap()
        until("the task deleted on the server") { tasks(name).length() == 0 }
        until("the failed list closed") { SignIn.top() !is TransferFailureListActivity }
    }

    @Test
    fun aTorrentInTheDriveListsItsFilesAndAddsATask() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/films.torrent", torrent("films", "part1.mkv" to 5000L, "notes.txt" to 20L))
        val main = SignIn.signIn(name, "secret")
        val files = filesTab(main, "films.torrent")
        val position = files.headerViewsCount
        SignIn.tapItem(files, position)
        until("the torrent's file list") { SignIn.top() is BTFileListActivity }
        val screen = SignIn.top() as FragmentActivity
        val shown = screen.findViewById<ListView>(R.id.mutil_share_file_list)
        until("the torrent's files") {
            (0 until shown.adapter.count).map { (shown.adapter.getItem(it) as com.jaldevel.drive.cloudfile.io.model.CloudFile).getFileName() }
                .sorted() == listOf("notes.txt", "part1.mkv")
        }
        screen.findViewById<CheckBox>(R.id.select_all).tap()
        SignIn.idle()
        screen.findViewById<View>(R.id.button_select_ok).tap()
        until("the BT task added") { tasks(name).length() == 1 }
        val task = tasks(name).getJSONObject(0)
        assertEquals(2, task.getInt("type"))
        assertEquals("/films.torrent", task.getString("source_url"))
    }

    @Test
    fun aTorrentLargerThanTheFreeSpaceSaysSoAndAddsNoTask() {
        val name = SignIn.newName()
        AppServer.store.signIn(name, "secret")!!.files.put("/huge.torrent", torrent("huge", "part1.mkv" to server.FilesArea.TOTAL, "part2.mkv" to 1L))
        val files = filesTab(SignIn.signIn(name, "secret"), "huge.torrent")
        SignIn.tapItem(files, files.headerViewsCount)
        until("the torrent's files") { (SignIn.top() as? BTFileListActivity)?.findViewById<ListView>(R.id.mutil_share_file_list)?.adapter?.count == 2 }
        // every file of the torrent comes ticked
        val screen = SignIn.top()
        screen.findViewById<View>(R.id.button_select_ok).tap()
        until("the no-space message") {
            ShadowDialog.getLatestDialog()?.isShowing == true &&
                SignIn.findText(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.cloudfile_not_enough)) != null
        }
        assertEquals(0, tasks(name).length())
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aLocalTorrentPickedFromTheFilesTabIsUploadedAndAddsATask() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        // the device is on Wi-Fi (the upload waits for a network)
        onWifi()
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val file = java.io.File(main.cacheDir, "series.torrent").apply { writeBytes(torrent("series", "ep1.mp4" to 7000L, "ep2.mp4" to 8000L)) }
        // the Files tab's "+", its cloud-download choice, then the BT tab's button
        val page = cloudDownloadPage(main)
        page.findViewById<View>(R.id.rb_bt).tap()
        SignIn.idle()
        val bt = fragments(page.supportFragmentManager).filterIsInstance<com.cyviren.compass.offlinedownload.ui.OfflineUploadBTFragment>().first()
        until("the BT page slid into view") { SignIn.unreachable(bt.requireView()) == null }
        assertEquals(page.getString(R.string.upload), bt.requireView().findViewById<Button>(R.id.btn_upload).text.toString())
        SignIn.draw(page, "target/cloud-download-bt.png")
        bt.requireView().findViewById<View>(R.id.btn_upload).tap()
        // the system's document picker answers with the chosen .torrent
        val picker = org.robolectric.Shadows.shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        org.robolectric.Shadows.shadowOf(page).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
            Intent().setData(android.net.Uri.fromFile(file)))
        val user = AppServer.store.userByName(name)!!
        until("the torrent uploaded") { user.files.get("/From：Remote Upload/series.torrent") != null }
        until("the torrent's file list") { SignIn.top() is BTFileListActivity }
        val screen = SignIn.top() as FragmentActivity
        val shown = screen.findViewById<ListView>(R.id.mutil_share_file_list)
        until("the torrent's files") { shown.adapter?.count == 2 }
        screen.findViewById<CheckBox>(R.id.select_all).tap()
        SignIn.idle()
        screen.findViewById<View>(R.id.button_select_ok).tap()
        until("the BT task added") { tasks(name).length() == 1 }
        assertEquals("/From：Remote Upload/series.torrent", tasks(name).getJSONObject(0).getString("source_url"))
    }

    @Test
    fun anHttpLinkCopiedElsewhereIsSentFromTheFilesTabsCloudDownloadPage() {
        val bytes = ByteArray(6000) { (it * 5).toByte() }
        val source = MockWebServer().apply {
            enqueue(MockResponse().setBody(Buffer().write(bytes)))
            start()
        }
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        // the user copied the link in another app; the page's link tab takes it from the clipboard
        val link = source.url("/papers/report.pdf").toString()
        RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java)
            .setPrimaryClip(android.content.ClipData.newPlainText("chat", link))
        val page = cloudDownloadPage(main)
        val box = fragments(page.supportFragmentManager).filterIsInstance<OfflineUploadLinkFragment>().single()
        val edit = box.requireView().findViewById<EditText>(R.id.edt_link)
        until("the link pasted") { edit.text.toString() == link && box.requireView().findViewById<Button>(R.id.btn_upload).hasOnClickListeners() }
        box.requireView().findViewById<Button>(R.id.btn_upload).tap()
        // the task is added, the page closes, and the link is fetched into the drive
        until("the page closed") { SignIn.top() !is OfflineUploadActivity }
        val user = AppServer.store.userByName(name)!!
        until("the task done") { tasks(name).optJSONObject(0)?.optInt("status") == 0 }
        assertEquals(md5(bytes), user.files.get("/From：Video Downloader/report.pdf")!!.md5)
        source.shutdown()
    }

    @Test
    fun aDirectVideoLinkOpensItsDetailPageAndAddsATask() {
        val bytes = ByteArray(5000) { (it * 3).toByte() }
        val source = MockWebServer().apply {
            dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
                override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                    MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(bytes))
            }
            start()
        }
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        send(linkBox(main), source.url("/clips/trip.mp4").toString())
        until("the video's detail page") { SignIn.top() is com.cyviren.compass.network.search.ui.VideoLinkDetailActivity }
        val detail = SignIn.top()
        until("the video's name") { detail.findViewById<TextView>(R.id.tvVideoName).text.toString() == "trip.mp4" }
        detail.findViewById<View>(R.id.tvUpload).tap()
        val user = AppServer.store.userByName(name)!!
        until("the video fetched into the drive") { user.files.get("/From：Video Downloader/trip.mp4") != null }
        assertEquals(md5(bytes), user.files.get("/From：Video Downloader/trip.mp4")!!.md5)
        source.shutdown()
    }

    /** A .torrent of files (name, length) in a folder: bencoded info.name and info.files. */
    private fun torrent(dir: String, vararg files: Pair<String, Long>): ByteArray {
        fun s(v: String) = "${v.toByteArray().size}:$v"
        val list = files.joinToString("") { "d6:lengthi${it.second}e4:pathl${s(it.first)}ee" }
        return "d4:infod5:filesl${list}e4:name${s(dir)}12:piece lengthi16384e6:pieces0:ee".toByteArray()
    }

    @Test
    fun theTransferListsCloudDownloadTabShowsTheTaskAndItsProgress() {
        // the link's server sends 40% of the file, then the rest when the test lets it
        val bytes = ByteArray(30_000) { it.toByte() }
        val rest = java.util.concurrent.CountDownLatch(1)
        val source = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes, 0, 12_000); it.flush(); rest.await(30, java.util.concurrent.TimeUnit.SECONDS); it.write(bytes, 12_000, 18_000) }
            }
            start()
        }
        // the device is on Wi-Fi (the tab asks for the progress of running tasks only then)
        onWifi()
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        send(linkBox(main), "http://127.0.0.1:${source.address.port}/talks/lecture.mp3")
        until("the task running") { tasks(name).optJSONObject(0)?.optInt("finished_size") == 12_000 }

        val list = cloudTab(main)
        until("the cloud-download tab shows the task at 40%") { state(list, "lecture.mp3") == "40%" }
        rest.countDown()
        // done: the row shows the file's size instead of a percent
        until("the cloud-download tab shows the task done") {
            state(list, "lecture.mp3")?.endsWith(com.cyviren.compass.util.FileSizeFormatter.formatFileSize(30_000L)) == true
        }
        assertEquals(md5(bytes), AppServer.store.userByName(name)!!.files.get("/From：Video Downloader/lecture.mp3")!!.md5)
        source.stop(0)
    }

    /** The device is on Wi-Fi. */
    private fun onWifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        org.robolectric.Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The state (progress) that the list's row of the named task shows. */
    private fun state(list: ListView, name: String): String? = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        .firstOrNull { name in texts(it) }?.findViewById<TextView>(R.id.desc)?.text?.toString()

    /** The Files tab's transfer button, then the transfer list's cloud-download tab: its list. */
    private fun cloudTab(main: MainActivity): ListView {
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { it.tag.toString() == "File" }.tap()
        until("the transfer button") { shown(main.window.decorView, R.id.file_list_title_right_two) != null }
        shown(main.window.decorView, R.id.file_list_title_right_two)!!.tap()
        until("the transfer list") { SignIn.top() is TransferListTabActivity }
        val transfers = SignIn.top() as TransferListTabActivity
        val strip = transfers.findViewById<View>(R.id.pager_tab_strip)
        val cloudTab = views(strip).filter { it.id == R.id.tab_text }[2] as TextView
        SignIn.clickText(strip, cloudTab.text.toString())
        assertEquals(2, transfers.findViewById<ViewPager>(R.id.fragment_container).currentItem)
        var list: ListView? = null
        until("the cloud-download tab") {
            list = transfers.supportFragmentManager.fragments.filterIsInstance<OfflineListFragment>().firstOrNull()
                ?.view?.findViewById(R.id.resource_list)
            list?.adapter != null
        }
        val page = transfers.supportFragmentManager.fragments.filterIsInstance<OfflineListFragment>().first().requireView()
        until("the cloud-download page slid into view") { SignIn.unreachable(page) == null }
        return list!!
    }

    private fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** The Downloads tab (as the app's "tab/downloader" action opens it) and its link box. */
    private fun linkBox(main: MainActivity): Fragment {
        MainActivity.switchAction(main, "TAB_DOWNLOAD", null)
        // the system hands the intent to the running main screen
        val intent: Intent = org.robolectric.Shadows.shadowOf(main).nextStartedActivityForResult.intent
        org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent)
        var found: Fragment? = null
        until("the link box") {
            found = find((main as FragmentActivity).supportFragmentManager.fragments)
            found?.view?.findViewById<View>(R.id.btn_upload)?.hasOnClickListeners() == true
        }
        return found!!
    }

    private fun find(list: List<Fragment>): Fragment? = list.firstNotNullOfOrNull {
        if (it is OfflineUploadLinkFragment) it else find(it.childFragmentManager.fragments)
    }

    /** Pastes the link into the link box and sends it. */
    private fun send(box: Fragment, link: String) {
        box.requireView().findViewById<EditText>(R.id.edt_link).setText(link)
        box.requireView().findViewById<Button>(R.id.btn_upload).tap()
    }

    /** The Files tab's "+", then its cloud-download choice: the cloud-download page. */
    private fun cloudDownloadPage(main: MainActivity): FragmentActivity {
        // The main screen sets its upload button up 500 ms after it shows; the Files tab then shows it.
        until("the upload button") { main.findViewById<View>(R.id.fab_upload) != null }
        filesTab(main)
        shown(main.window.decorView, R.id.fab_upload)!!.tap()
        SignIn.idle()
        val choices = main.supportFragmentManager.findFragmentByTag("UploadFileDialogFragment") as androidx.fragment.app.DialogFragment
        choices.requireView().findViewById<View>(R.id.upload_offline).tap()
        until("the cloud-download page") { SignIn.top() is OfflineUploadActivity }
        return SignIn.top() as FragmentActivity
    }

    /** The user's cloud-download tasks as the replacement lists them. */
    private fun tasks(name: String): org.json.JSONArray =
        Http.post(AppServer.store.userByName(name)!!, "/rest/2.0/services/cloud_dl", "method" to "list_task").getJSONArray("task_info")
}
