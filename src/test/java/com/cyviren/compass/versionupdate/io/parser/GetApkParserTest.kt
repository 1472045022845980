package com.cyviren.compass.versionupdate.io.parser

import android.app.Application
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest

/** The apk download of the version update: stored whole, or refused so that it is retried. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetApkParserTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val apk = ByteArray(150 * 1024) { (it % 251).toByte() }
    private val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }

    private fun response(body: ByteArray, length: Int = body.size) =
        NetResponse("http://localhost/apk", 200, mapOf("Content-Length" to listOf(length.toString())), body)

    @Test
    fun aCompleteDownloadIsStoredWithItsProgress() {
        val progress = mutableListOf<Float>()
        val listener = object : GetApkParser.DownloadListener {
            override fun onStart() {}
            override fun onProgress(p: Float) { progress.add(p) }
        }
        val dir = File(tmp.root, "update")
        val path = GetApkParser(dir.path, "app.apk", md5.uppercase(), listener).parse(response(apk))

        assertEquals(File(dir, "app.apk").absolutePath, path)
        assertArrayEquals(apk, File(path).readBytes())
        assertEquals(3, progress.size)
        assertEquals(1f, progress.last())
    }

    @Test
    fun anIncompleteOrAlteredDownloadIsRefusedAndNotStored() {
        val dir = File(tmp.root, "update")
        val parser = GetApkParser(dir.path, "app.apk", md5, null)

        assertThrows(RemoteException::class.java) { parser.parse(response(apk.copyOf(1000), apk.size)) }
        val altered = apk.copyOf().also { it[7] = (it[7] + 1).toByte() }
        assertThrows(RemoteException::class.java) { parser.parse(response(altered)) }
        assertThrows(RemoteException::class.java) {
            parser.parse(NetResponse("http://localhost/apk", 404, "missing"))
        }
        assertFalse(File(dir, "app.apk").exists())
    }
}
