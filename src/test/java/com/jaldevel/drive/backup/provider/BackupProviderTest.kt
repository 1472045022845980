package com.jaldevel.drive.backup.provider

import android.content.ContentValues
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.backup.provider.BackupProviderContracts
import com.jaldevel.drive.kernel.BaseShellApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The backup task provider behind BackupProviderContracts: one user's tables and list queries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BackupProviderTest.ShellApp::class)
class BackupProviderTest {

    class ShellApp : BaseShellApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(BackupProvider::class.java, BackupProviderContracts.AUTHORITY)
        Account.login(AccountInfo(nduss = "bduss-1", uid = "uid-1"))
    }

    private fun task(path: String, fileType: Int, state: Int, size: Long) = ContentValues().apply {
        put("file_type", fileType)
        put("local_url", path)
        put("state", state)
        put("size", size)
        put("date", System.currentTimeMillis())
    }

    @Test
    fun waitingTasksAreSummedPerFileTypeAndOtherUsersAreRefused() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val tasks = BackupProviderContracts.BackupTaskUris.buildTasksUri("bduss-1")
        resolver.insert(tasks, task("/sdcard/a.jpg", 2, 100, 10))
        resolver.insert(tasks, task("/sdcard/b.jpg", 2, 104, 20))
        resolver.insert(tasks, task("/sdcard/c.mp4", 3, 100, 300))
        // The same file again replaces its row instead of adding one.
        resolver.insert(tasks, task("/sdcard/a.jpg", 2, 100, 15))

        resolver.query(BackupProviderContracts.BackupUriProvider.buildUri("bduss-1", 2), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(2, it.getInt(it.getColumnIndexOrThrow("COUNT")))
            assertEquals(35L, it.getLong(it.getColumnIndexOrThrow("SUM_SIZE")))
        }
        resolver.query(BackupProviderContracts.BackupUriProvider.buildUri("bduss-1", 0), null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals(3, it.getInt(it.getColumnIndexOrThrow("COUNT")))
        }
        resolver.query(BackupProviderContracts.BackupTaskUris.buildGroupUri("bduss-1", 3), null, null, null, null)!!.use {
            assertEquals(1, it.count)
        }

        // A uri of another user reads nothing and writes nothing.
        assertNull(resolver.query(BackupProviderContracts.BackupTaskUris.buildTasksUri("bduss-2"), null, null, null, null))
        resolver.delete(BackupProviderContracts.BackupTaskUris.buildTasksUri("bduss-2"), null, null)
        resolver.query(tasks, null, null, null, null)!!.use { assertEquals(3, it.count) }
    }
}
