package com.cyviren.compass.transfer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.ui.MainActivity
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.cyviren.compass.widget.TabItem
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AppServer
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
        // The quick-upload offer (VIP) comes first; the user goes on with the normal upload.
        SignIn.waitFor("the quick-upload offer") { main.supportFragmentManager.findFragmentByTag("QuickUploadVipGuideDialog") != null }
        (main.supportFragmentManager.findFragmentByTag("QuickUploadVipGuideDialog") as DialogFragment)
            .requireView().findViewById<View>(R.id.continueOperator).performClick()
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
