package com.cyviren.compass.transfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cyviren.compass.R
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.AppServer
import server.md5
import java.io.File
import kotlin.random.Random

/** Transfers of a signed-in user against the servers' replacement: uploads, downloads, the transfer list. */
@RunWith(RobolectricTestRunner::class)
class TransferTest {

    private fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun openTab(main: MainActivity, tag: String) {
        val tabs = main.findViewById<ViewGroup>(R.id.mainTabView)
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { (it.tag as TabItem).tabTag == tag }.performClick()
        SignIn.idle()
    }

    /** The Files tab's upload entry, "file", answered by the document picker with the given file. */
    private fun uploadFromFilesTab(main: MainActivity, file: File) {
        openTab(main, "TAB_FILE")
        SignIn.waitFor("the upload button") { main.findViewById<View>(R.id.fab_upload) != null }
        main.findViewById<View>(R.id.fab_upload).performClick()
        SignIn.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("UploadFileDialogFragment") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.upload_file).performClick()
        SignIn.idle()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertNotNull("the document picker", picker)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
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
    }
}
