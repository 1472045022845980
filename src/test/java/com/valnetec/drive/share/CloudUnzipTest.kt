package com.valnetec.drive.share

import android.view.View
import com.cyviren.compass.unzip.activity.UnzipFileListActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import server.AppServer
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A .zip in the drive is opened as the Files tab opens it, listed in the cloud and extracted to its folder. */
@RunWith(RobolectricTestRunner::class)
class CloudUnzipTest {

    @Test
    fun zipOpenedFromTheFilesTabIsListedAndExtracted() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val readme = "read me first".toByteArray()
        val data = ByteArray(2000) { (it % 13).toByte() }
        val user = AppServer.store.userByName(name)!!
        val zip = user.files.put("/docs/pack.zip", zipOf("readme.txt" to readme, "data/table.bin" to data))

        DriveContext.openUnzipActivity(main, CloudFile(zip.path).apply { size = zip.size; id = zip.fsId }, zip.path)
        until("the archive's entries") {
            SignIn.top() is UnzipFileListActivity && SignIn.top().findViewById<View>(R.id.btn_unzip_current)?.isShown == true
        }
        val screen = SignIn.top()
        screen.findViewById<View>(R.id.btn_unzip_current).performClick()
        until("the archive extracted") { user.files.all().any { it.path.endsWith("/data/table.bin") } }
        val extracted = user.files.all().first { it.path.endsWith("/data/table.bin") }
        assertArrayEquals(data, extracted.bytes)
        assertArrayEquals(readme, user.files.get(extracted.path.removeSuffix("/data/table.bin") + "/readme.txt")!!.bytes)
    }

    private fun zipOf(vararg entries: Pair<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second); zip.closeEntry() } }
        return out.toByteArray()
    }
}
