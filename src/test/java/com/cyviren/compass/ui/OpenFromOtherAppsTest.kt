package com.cyviren.compass.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cyviren.compass.document.ui.DocumentViewerActivity
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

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

    private fun view(file: File, type: String) = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)

    @Test
    fun aVideoPlaysInThePlayer() {
        SignIn.signIn()
        // the user has let the app read the device's media (the player asks for it before it plays a local file)
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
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
    fun aViewWithoutDataOpensNothing() {
        SignIn.signIn()
        val entry = SignIn.start(Intent(Intent.ACTION_VIEW).setClassName(app, EnterPlayVideoActivity::class.java.name))
        SignIn.waitFor("the entry hands on and closes") { entry.isFinishing && SignIn.top() !is Navigate }
        SignIn.waitFor("back on the main screen") { SignIn.top() is MainActivity }
        SignIn.waitFor("the message") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknow_errcode) }
    }
}
