package com.cyviren.compass.backup.album

import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.backup.IMediaBackupPathProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The photo and video backup providers keep, per account, which local file went to which remote
 * path; the backup's path processors write and read them.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumBackupProvidersTest {

    @Before
    fun signIn() = Account.login(AccountInfo(nduss = "bduss-1", uid = "uid-1"))

    private fun mappings(processor: IMediaBackupPathProcessor): Map<String, String> =
        RuntimeEnvironment.getApplication().contentResolver.query(processor.pathUri,
            arrayOf("local_path", "remote_path"), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toMap()
        }

    private fun checkMappings(processor: IMediaBackupPathProcessor, file: String) {
        assertTrue(processor.saveRemoteMapping("bduss-1", "/sdcard/DCIM/$file", "/apps/backup/$file"))
        // A mapping for another account is refused.
        assertFalse(processor.saveRemoteMapping("bduss-2", "/sdcard/DCIM/other", "/apps/backup/other"))
        assertEquals(mapOf("/sdcard/DCIM/$file" to "/apps/backup/$file"), mappings(processor))
    }

    @Test
    fun photoMappingsOfTheAccount() = checkMappings(PhotoBackupPathProcessor(), "a.jpg")

    @Test
    fun videoMappingsOfTheAccount() = checkMappings(VideoBackupPathProcessor(), "b.mp4")
}
