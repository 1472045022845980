package com.cyviren.compass.files.domain.job

import android.content.ContentValues
import android.os.ResultReceiver
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.db.transfer.contract.TransferContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Deleting one offline file removes the file and its download record. */
@RunWith(RobolectricTestRunner::class)
class DeleteOfflineSingleFileJobTest {
    @Test
    fun theDownloadRecordKeptByContentUriIsDeletedWithTheFile() {
        Account.login(AccountInfo(nduss = "bduss-offline", uid = "uid-offline"))
        UserSession.saveSession("uid-offline", "bduss-offline", "", "")
        val context = RuntimeEnvironment.getApplication()
        val tasks = TransferContract.DownloadTasks.buildUri("bduss-offline")
        // Under scoped storage (this SDK) the download record holds the file's Downloads URI.
        val uri = "content://media/external/downloads/12"
        context.contentResolver.insert(tasks, ContentValues().apply {
            put("type", 1)
            put("remote_url", "/a.pdf")
            put("local_url", uri)
            put("state", 110)
            put("size", 3L)
            put("transmitter_type", "1")
        })
        val file = File(context.filesDir, "a.pdf").apply { writeText("abc") }
        val cloudFile = CloudFile("/a.pdf").apply {
            localUrl = file.path
            localUri = uri
        }

        DeleteOfflineSingleFileJob(context, cloudFile, ResultReceiver(null)).performStart()

        assertFalse(file.exists())
        assertEquals(0, context.contentResolver.query(tasks, arrayOf("_id"), "remote_url=?", arrayOf("/a.pdf"), null)!!
            .use { it.count })
    }
}
