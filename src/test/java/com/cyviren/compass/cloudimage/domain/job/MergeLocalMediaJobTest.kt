package com.cyviren.compass.cloudimage.domain.job

import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.cloudimage.model.CloudMediaContract
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.db.cloudfile.model.FileFromType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A file just uploaded joins the signed-in user's cloud media, which the timeline reads. */
@RunWith(RobolectricTestRunner::class)
class MergeLocalMediaJobTest {
    @Test
    fun anUploadedPhotoIsMergedIntoTheUsersCloudMedia() {
        Account.login(AccountInfo(nduss = "bduss-merge", uid = "uid-merge"))
        val context = RuntimeEnvironment.getApplication()
        // The request as CloudImageTaskHelper.mergeLocalMedia builds it.
        val request = ServiceRequest(context, null, Account.accessToken, Account.secretKey)
        val upload = """{"fs_id":7,"path":"/photos/a.jpg","md5":"0123456789abcdef0123456789abcdef","size":3,"category":3,"ctime":100,"mtime":100}"""
        MergeLocalMediaJob(request, "/storage/emulated/0/DCIM/a.jpg", upload, FileFromType.TYPE_MANUAL_UPLOAD).performStart()

        val fsIds = context.contentResolver.query(CloudMediaContract.CLOUD_MEDIA_URI("uid-merge"), arrayOf("fs_id"), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList()
        }
        assertEquals(listOf(7L), fsIds)
    }
}
