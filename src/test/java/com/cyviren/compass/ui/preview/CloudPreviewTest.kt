package com.cyviren.compass.ui.preview

import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.R
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.preview.audio.ui.AudioPlayActivity
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity
import com.valnetec.drive.host.SignIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer

/** Cloud files opened from the Files tab: videos and audio in the players. */
@RunWith(RobolectricTestRunner::class)
class CloudPreviewTest {

    private lateinit var main: MainActivity

    /** A new user whose drive holds the files, signed in on the Files tab. */
    private fun onFilesTab(vararg files: Pair<String, ByteArray>) {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        files.forEach { (path, bytes) -> user.files.put(path, bytes) }
        main = SignIn.signIn(name, "secret")
        // The user allows the app to read the device's media (the viewer asks for it).
        org.robolectric.Shadows.shadowOf(main.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO)
        views(main.window.decorView).first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }.performClick()
        SignIn.waitFor("the files listed") { names().size == files.size }
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun fileList(): ListView? = fragments(main.supportFragmentManager).filterIsInstance<NewBaseFileFragment>()
        .lastOrNull { it.isResumed && it.view?.isShown == true }?.view?.findViewById(R.id.listview)

    /** The names of the list's rows (its cursor's file names, in the rows' order). */
    private fun names(): List<String> {
        val list = fileList() ?: return emptyList()
        val cursor = ((list.adapter as HeaderViewListAdapter).wrappedAdapter as android.widget.CursorAdapter).cursor
            ?: return emptyList()
        return (0 until cursor.count).map { cursor.moveToPosition(it); cursor.getString(cursor.getColumnIndexOrThrow("file_name")) }
    }

    /** Taps the row that shows the name. */
    private fun tapRow(name: String) {
        val list = fileList()!!
        val position = names().indexOf(name) + list.headerViewsCount
        list.performItemClick(null, position, list.adapter.getItemId(position))
        SignIn.idle()
    }

    @Test
    fun aVideoOpensInThePlayer() {
        onFilesTab("/clip.mp4" to ByteArray(4096) { it.toByte() })
        tapRow("clip.mp4")
        SignIn.waitFor("the video player") { SignIn.top() is VideoPlayerActivity }
    }

    @Test
    fun anAudioFileOpensInTheAudioPlayer() {
        onFilesTab("/song.mp3" to ByteArray(4096) { it.toByte() })
        tapRow("song.mp3")
        SignIn.waitFor("the audio player") { SignIn.top() is AudioPlayActivity }
    }
}
