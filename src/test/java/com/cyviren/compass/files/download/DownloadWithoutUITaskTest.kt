package com.cyviren.compass.files.download

import android.content.ContentValues
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.db.transfer.contract.TransferContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A file picked from the cloud that was downloaded before comes from its local copy at once. */
@RunWith(RobolectricTestRunner::class)
class DownloadWithoutUITaskTest {
    @Test
    fun anAlreadyDownloadedFileGivesItsLocalPathAtOnce() {
        Account.login(AccountInfo(nduss = "bduss-pick", uid = "uid-pick"))
        UserSession.saveSession("uid-pick", "bduss-pick", "", "")
        RuntimeEnvironment.getApplication().contentResolver.insert(TransferContract.DownloadTasks.buildUri("bduss-pick"),
            ContentValues().apply {
                put("type", 1)
                put("remote_url", "/docs/a.pdf")
                put("local_url", "/sdcard/JaldevelDownload/a.pdf")
                put("state", 110)
                put("size", 3L)
                put("transmitter_type", "1")
            })
        val listener = object : OnDownloadListener {
            override fun onDownloadFinished(localPath: String?) {}
        }

        val result = DownloadWithoutUITask().startDownload(CloudFile("/docs/a.pdf"), listener)

        assertEquals("/sdcard/JaldevelDownload/a.pdf" to null, result)
    }
}
