package com.jaldevel.drive.db.transfer.contract

import android.content.UriMatcher
import android.net.Uri
import com.jaldevel.drive.db.BaseContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransferContractTest {

    /** The patterns that DownloadContentProvider and UploadTaskProvider register. */
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        val a = BaseContract.AUTHORITY
        addURI(a, "transfer/downloadtasks", 1)
        addURI(a, "transfer/downloadtasks/processing", 2)
        addURI(a, "transfer/downloadtasks/scheduler", 3)
        addURI(a, "transfer/downloadtasks/finished", 4)
        addURI(a, "transfer/downloadtasks/failed", 5)
        addURI(a, "transfer/downloadtasks/finished/files", 6)
        addURI(a, "transfer/uploadtasks", 11)
        addURI(a, "transfer/uploadtasks/processing", 12)
        addURI(a, "transfer/uploadtasks/scheduler", 13)
        addURI(a, "transfer/uploadtasks/finished", 14)
        addURI(a, "transfer/uploadtasks/failed", 15)
        addURI(a, "transfer/uploadtasks/album", 16)
    }

    @Test
    fun downloadUrisReachTheTablesTheirNamesPromise() {
        val key = "a b/c"
        assertEquals(1, matcher.match(TransferContract.DownloadTasks.buildTasksUri(key)))
        assertEquals(1, matcher.match(TransferContract.Tasks.buildUri(key)))
        assertEquals(2, matcher.match(TransferContract.DownloadTasks.buildProcessingUri(key)))
        assertEquals(3, matcher.match(TransferContract.DownloadTasks.buildNotifyUri(key)))
        assertEquals(4, matcher.match(TransferContract.DownloadTasks.buildFinishedTasksUri(key)))
        // The failure list loads through buildUriForBduss with the failed projection.
        assertEquals(5, matcher.match(TransferContract.DownloadTasks.buildUriForBduss(key)))
        assertEquals(6, matcher.match(TransferContract.DownloadTaskFiles.buildFilesUri(key)))
        // The key travels encoded once more than appendQueryParameter does, as the other contracts.
        val ndus = TransferContract.DownloadTasks.buildUri(key).getQueryParameter("ndus")
        assertEquals(key, Uri.decode(ndus))
    }

    @Test
    fun uploadUrisReachTheTablesTheirNamesPromise() {
        assertEquals(11, matcher.match(TransferContract.UploadTasks.buildUri("k")))
        assertEquals(12, matcher.match(TransferContract.UploadTasks.buildInsertUri("k", true)))
        assertEquals(13, matcher.match(TransferContract.PendingUploadTasks.buildUri("k")))
        assertEquals(14, matcher.match(TransferContract.UploadTasks.buildFinishedInsertUri("k", false)))
        assertEquals(15, matcher.match(TransferContract.UploadTasks.buildFailedTasksUri("k")))
        assertEquals(16, matcher.match(TransferContract.FileRecords.buildUri("k")))
        assertEquals("false",
            TransferContract.UploadTasks.buildDeleteUri("k", false).getQueryParameter("is_notify"))
    }

    @Test
    fun deleteFileFlagIsReadBackOnlyWhenSet() {
        assertTrue(TransferContract.Tasks.isDeleteFile(TransferContract.DownloadTasks.buildTasksUri("k", true)))
        assertFalse(TransferContract.Tasks.isDeleteFile(TransferContract.DownloadTasks.buildTasksUri("k", false)))
        assertFalse(TransferContract.Tasks.isDeleteFile(TransferContract.DownloadTasks.buildTasksUri("k")))
    }
}
