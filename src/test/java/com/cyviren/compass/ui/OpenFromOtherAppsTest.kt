package com.cyviren.compass.ui

import com.valnetec.drive.host.tap
import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.cyviren.compass.document.ui.DocumentViewerActivity
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity
import com.cyviren.compass.preview.apprecommend.ui.AppRecommendDialog
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity
import com.jaldevel.drive.offlinedownload.ui.BTFileListActivity
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AppServer
import server.md5

/**
 * Files that another app opens with this one: the intent resolves, through the manifest, to an entry
 * screen, which hands it to the start screen, which routes it to the app's players or viewer.
 */
@RunWith(RobolectricTestRunner::class)
class OpenFromOtherAppsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** A file of another app on the device. */
    private fun deviceFile(name: String, bytes: ByteArray): File =
        File(app.getExternalFilesDir(null), name).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    /** Sends the intent as another app does: the entry that the manifest gives it starts. */
    private fun send(intent: Intent, entry: Class<out Activity>): Activity {
        val resolved = app.packageManager.queryIntentActivities(intent, 0).map { it.activityInfo.name }
        assertTrue("$resolved", entry.name in resolved)
        return SignIn.start(Intent(intent).setClassName(app, entry.name))
    }

    /** The user has let the app read the device's files, and the device is on Wi-Fi (the system's part). */
    private fun grantStorageOnWifi() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun view(file: File, type: String) = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)

    @Test
    fun aVideoPlaysInThePlayer() {
        SignIn.signIn()
        // the user has let the app read the device's media (the player asks for it before it plays a local file)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
            android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES)
        val video = deviceFile("clip.mp4", ByteArray(2048) { it.toByte() })
        val entry = send(view(video, "video/mp4"), EnterPlayVideoActivity::class.java)
        SignIn.waitFor("the video player") { SignIn.top() is VideoPlayerActivity }
        assertTrue(entry.isFinishing)
    }

    @Test
    fun anAudioFilePlaysInTheAudioPlayer() {
        SignIn.signIn()
        val song = deviceFile("song.mp3", ByteArray(2048) { it.toByte() })
        send(view(song, "audio/mpeg"), EnterPlayAudioActivity::class.java)
        SignIn.waitFor("the audio player") { SignIn.top() is AudioPlayActivity }
    }

    @Test
    fun aPdfOpensInTheViewer() {
        SignIn.signIn()
        val pdf = deviceFile("guide.pdf", "%PDF-1.4\n%%EOF\n".toByteArray())
        send(view(pdf, "application/pdf"), EnterPlayDocumentActivity::class.java)
        SignIn.waitFor("the document viewer") { SignIn.top() is DocumentViewerActivity }
    }

    @Test
    fun aWordFileEndsInTheConverterErrorAndTheOfferOfAnotherApp() {
        SignIn.signIn()
        val doc = deviceFile("letter.docx", "PK not converted here".toByteArray())
        send(view(doc, "application/vnd.openxmlformats-officedocument.wordprocessingml.document"), EnterPlayDocumentActivity::class.java)
        SignIn.waitFor("the document viewer") { SignIn.top() is DocumentViewerActivity }
        val viewer = SignIn.top()
        SignIn.waitFor("the converter's error") { SignIn.findText(viewer.window.decorView, app.getString(R.string.document_preview_failed))?.isShown == true }
        // another app on the device views files of any type (the system's part)
        val reader = ComponentName("org.example.reader", "org.example.reader.ViewActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(reader).exported = true
        shadowOf(app.packageManager).addIntentFilterForActivity(reader,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*") })
        SignIn.clickText(viewer.window.decorView, app.getString(R.string.video_text_continue))
        SignIn.waitFor("the apps that open it") { SignIn.top() is AppRecommendDialog && !SignIn.top().isFinishing }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun aTorrentOpensTheBtDialogWithItsFileList() {
        grantStorageOnWifi()
        val name = SignIn.newName()
        SignIn.signIn(name)
        val torrent = deviceFile("pack.torrent", ("d4:infod5:filesld6:lengthi5e4:pathl8:film.mp4eed6:lengthi7e4:pathl9:notes.txteee" +
            "4:name4:pack12:piece lengthi16384e6:pieces20:01234567890123456789ee").toByteArray())
        send(view(torrent, "application/x-bittorrent"), EnterOpenBTFileActivity::class.java)
        // the app uploads the torrent, then the cloud reads its file list
        SignIn.waitFor("the torrent's file list") { SignIn.top() is BTFileListActivity }
        // the rows of the file list show the files that the torrent holds
        val list = SignIn.top().findViewById<ListView>(R.id.mutil_share_file_list)
        val rows = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.item_share_file_list_title).text.toString()
        }
        assertEquals(listOf("film.mp4", "notes.txt"), rows)
        SignIn.draw(SignIn.top(), "target/bt-from-other-app.png")
        assertTrue(AppServer.store.userByName(name)!!.files.get("/From：Remote Upload/pack.torrent") != null)
    }

    @Test
    fun aSharedFileIsUploadedToTheChosenFolder() {
        grantStorageOnWifi()
        val name = SignIn.newName()
        SignIn.signIn(name)
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val uri = Uri.fromFile(deviceFile("minutes.pdf", bytes))
        // the system puts the shared stream into the intent's clip data
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
            .apply { clipData = ClipData.newRawUri("", uri) }
        send(share, EnterShareFileActivity::class.java)
        SignIn.waitFor("the folder picker") { SignIn.top() is SelectFolderActivity }
        SignIn.top().findViewById<View>(R.id.button_select).tap()
        val files = AppServer.store.userByName(name)!!.files
        SignIn.waitFor("the upload") { files.get("/minutes.pdf") != null }
        assertEquals(md5(bytes), files.get("/minutes.pdf")!!.md5)
    }

    @Test
    fun aViewWithoutDataOpensNothing() {
        SignIn.signIn()
        val entry = SignIn.start(Intent(Intent.ACTION_VIEW).setClassName(app, EnterPlayVideoActivity::class.java.name))
        SignIn.waitFor("the entry hands on and closes") { entry.isFinishing && SignIn.top() !is Navigate }
        SignIn.waitFor("back on the main screen") { SignIn.top() is MainActivity }
        SignIn.waitFor("the message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknow_errcode) }
    }
}
