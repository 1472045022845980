package com.valnetec.drive.share

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.cyviren.compass.unzip.activity.BusinessUnzipGuideDialogActivity
import com.cyviren.compass.unzip.activity.UnzipPremiumFragment
import com.cyviren.compass.unzip.preview.service.UnzipServiceLauncher
import com.cyviren.compass.vip.VipInfoManager
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AppServer
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Cloud unzip of a .zip in the drive: a premium feature on the screens, the app's unzip jobs against the cloud. */
@RunWith(RobolectricTestRunner::class)
class CloudUnzipTest {
    private val readme = "read me first".toByteArray()
    private val data = ByteArray(2000) { (it % 13).toByte() }

    @Test
    fun zipOpenedFromTheFilesTabAsksANonVipUserForPremium() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/pack.zip", zipOf("readme.txt" to readme, "data/table.bin" to data))
        val main = SignIn.signIn(name, "secret")

        // The user taps it in the Files tab once the main screen has loaded (the VIP offers come from the server after sign-in).
        until("the VIP products") { !VipInfoManager.getProductInfoLiveData().value.isNullOrEmpty() }
        val list = filesTab(main, "pack.zip")
        val position = list.headerViewsCount
        SignIn.tapItem(list, position)
        until("the premium sheet") {
            val top = SignIn.top()
            top.javaClass.simpleName == "BusinessGuideActivity" || top is BusinessUnzipGuideDialogActivity &&
                top.supportFragmentManager.fragments.any { it is UnzipPremiumFragment }
        }
        assertNull("nothing extracted", user.files.all().firstOrNull { it.path.endsWith("table.bin") })
    }

    @Test
    fun unzipJobsExtractTheChosenEntriesAndAskForAPassword() {
        val name = SignIn.newName()
        SignIn.signIn(name)
        val user = AppServer.store.userByName(name)!!
        user.files.put("/docs/pack.zip", zipOf("readme.txt" to readme, "data/table.bin" to data))
        val context = RuntimeEnvironment.getApplication()

        val copied = Results()
        UnzipServiceLauncher.copyUnzipFile(context, copied, "/docs/pack.zip", arrayListOf("/data"), "/docs/pack", "netdisk", "", 0, 0, "", null)
        until("the copy task") { copied.code != null }
        val taskId = copied.data!!.getString("com.jaldevel.netdisk.extra.UNZIP_TASKID")!!
        val queried = Results()
        UnzipServiceLauncher.queryCopyTask(context, queried, taskId, "pack.zip", "/docs/pack", 0)
        until("the copy task done") { queried.code == 1 }
        assertArrayEquals(data, user.files.get("/docs/pack/data/table.bin")!!.bytes)
        assertNull("only the chosen entry", user.files.get("/docs/pack/readme.txt"))

        // a password-protected archive (its entries flagged encrypted) answers 31180
        val locked = zipOf("secret.txt" to readme).also { it[6] = (it[6].toInt() or 1).toByte() }
        user.files.put("/docs/locked.zip", locked)
        val refused = Results()
        UnzipServiceLauncher.listUnzipFiles(context, refused, "/docs/locked.zip", "/", 0, 50, "netdisk", "", 0, 0, "", null)
        until("the locked archive refused") { refused.code != null }
        assertEquals(31180, refused.data!!.getInt("com.jaldevel.drive.ERROR"))
    }

    private class Results : ResultReceiver(Handler(Looper.getMainLooper())) {
        var code: Int? = null
        var data: Bundle? = null
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            if (resultCode == 3 && code != null) return
            code = resultCode
            data = resultData
        }
    }

    private fun zipOf(vararg entries: Pair<String, ByteArray>): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip -> entries.forEach { zip.putNextEntry(ZipEntry(it.first)); zip.write(it.second); zip.closeEntry() } }
        return out.toByteArray()
    }
}
