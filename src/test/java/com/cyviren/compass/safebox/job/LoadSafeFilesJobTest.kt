package com.cyviren.compass.safebox.job

import android.os.Bundle
import android.os.ResultReceiver
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract
import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.network.base.CommonParameters
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A safe-box folder's listing is cached in the safe-box provider, replaced by the folder's next listing. */
@RunWith(RobolectricTestRunner::class)
class LoadSafeFilesJobTest {
    @Test
    fun aListedPageReplacesTheFoldersCachedFiles() {
        Account.login(AccountInfo(nduss = "bduss-1", uid = "token-1"))
        val context = RuntimeEnvironment.getApplication()
        val job = LoadSafeFilesJob(context, CommonParameters("bduss-1", "token-1"), 0, 100, Bundle(), ResultReceiver(null))
        val parser = job.SafeBoxDirectoryFileListParse(CloudFile("/safe"), ResultReceiver(null), "token-1")
        fun list(vararg files: String) = parser.parse3(NetResponse("/api/list", 200,
            """{"errno":0,"list":[${files.joinToString(",")}]}"""))
        fun file(fsId: Long, name: String) = """{"fs_id":$fsId,"path":"/safe/$name","server_filename":"$name","isdir":0}"""

        // A file with no id is not cached.
        list(file(1, "a.jpg"), file(0, "broken.jpg"))
        list(file(2, "b.jpg"))

        context.contentResolver.query(SafeBoxFileDTOContract.SHARD_URI("token-1"), arrayOf("server_path", "parent_path"),
            null, null, null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals("/safe/b.jpg", c.getString(0))
            assertEquals("/safe", c.getString(1))
        }
    }
}
