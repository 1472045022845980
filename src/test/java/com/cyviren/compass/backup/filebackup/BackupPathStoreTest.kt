package com.cyviren.compass.backup.filebackup

import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The folders chosen for backup, kept in the directory backup provider for the signed-in account. */
@RunWith(RobolectricTestRunner::class)
class BackupPathStoreTest {
    @Test
    fun foldersAreStoredWithUniqueRemoteNamesAndRemoved() {
        Account.login(AccountInfo(nduss = "bduss-1", uid = "uid-1"))
        val context = RuntimeEnvironment.getApplication()
        BackupPathStore(context).apply {
            load()
            addPath("/sdcard/Documents")
            addPath("/sdcard/Work/Documents")
        }

        val loaded = BackupPathStore(context).apply { load() }
        assertEquals("${BackupPathStore.remoteRootFolder}/Documents(1)", loaded.getTargetPath("/sdcard/Work/Documents/a.txt"))
        loaded.removePath("/sdcard/Documents")

        assertEquals(listOf("/sdcard/Work/Documents"), BackupPathStore(context).apply { load() }.localPaths)
    }
}
