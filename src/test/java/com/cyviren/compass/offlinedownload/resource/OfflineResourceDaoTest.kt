package com.cyviren.compass.offlinedownload.resource

import com.cyviren.compass.account.Account
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum
import com.cyviren.compass.offlinedownload.module.OfflineTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The offline download tasks of the signed-in account, kept in the offline resources provider. */
@RunWith(RobolectricTestRunner::class)
class OfflineResourceDaoTest {
    @Test
    fun tasksAreCountedByStatusAndDeletedPerAccount() {
        Account.login(AccountInfo(nduss = "bduss-1", uid = "uid-1"))
        val context = RuntimeEnvironment.getApplication()
        val dao = OfflineResourceDao("bduss-1")
        fun task(id: String, status: OfflineResourceEnum) = OfflineTask().apply {
            taskId = id; this.status = status.valueOf(); fileName = "movie%20$id.mp4"; createTime = 1L
        }
        assertTrue(dao.insert2(context, task("t1", OfflineResourceEnum.DOWNLOADING)) > 0)
        dao.insert2(context, task("t2", OfflineResourceEnum.DOWNLOAD_COMPLETE))

        assertEquals(1, dao.countByStatus(context, OfflineResourceEnum.DOWNLOADING))
        assertEquals(listOf("t2"), dao.listTaskIdsByStatus(context, OfflineResourceEnum.DOWNLOAD_COMPLETE))
        dao.queryTask(context, "t1")!!.use { c ->
            c.moveToFirst()
            assertEquals("movie t1.mp4", c.getString(c.getColumnIndexOrThrow("task_name")))
        }
        assertEquals(0, OfflineResourceDao("bduss-2").countByStatus(context, OfflineResourceEnum.DOWNLOADING))

        dao.deleteTask(context, "t1")
        assertEquals(0, dao.countByStatus(context, OfflineResourceEnum.DOWNLOADING))
    }
}
