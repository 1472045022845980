package com.cyviren.compass.sharelink.domain

import android.content.ContentValues
import com.cyviren.compass.sharelink.model.ShareLinkFileContract
import com.cyviren.compass.sharelink.model.ShareLinkFileNoticeContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A shared file's notice type, kept per user in the share-link provider: one row a file, read with the file. */
@RunWith(RobolectricTestRunner::class)
class DefaultShareLinkRepositoryTest {
    @Test
    fun theLatestNoticeOfAFileIsKept() {
        val context = RuntimeEnvironment.getApplication()
        // The shared file as the diff job stores it; its notice is read through the file list.
        context.contentResolver.bulkInsert(ShareLinkFileContract.filesUri("token-1"),
            arrayOf(ContentValues().apply { put("fs_id", 42L); put("share_id", 7L) }))
        val repository = DefaultShareLinkRepository()
        repository.updateShareFileNoticeType(context, "token-1", 42L, 1)
        repository.updateShareFileNoticeType(context, "token-1", 42L, 2)

        context.contentResolver.query(ShareLinkFileNoticeContract.noticeUri("token-1"), arrayOf("notice_type"),
            "fs_id=?", arrayOf("42"), null)!!.use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            assertEquals(2, c.getInt(0))
        }
        context.contentResolver.query(ShareLinkFileNoticeContract.noticeUri("token-2"), null, null, null, null)!!
            .use { assertEquals(0, it.count) }
    }
}
