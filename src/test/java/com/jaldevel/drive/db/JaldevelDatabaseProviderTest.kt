package com.jaldevel.drive.db

import android.content.ContentValues
import com.jaldevel.drive.db.transfer.contract.TransferContract
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Download tasks written and read through the shared database provider of the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class JaldevelDatabaseProviderTest {

    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun signIn() = UserSession.saveSession("token", "user-a", "", "")

    @After
    fun signOut() = UserSession.saveSession(null, null, null, null)

    private fun task(remote: String, local: String, state: Int) = ContentValues().apply {
        put("type", 1)
        put("remote_url", remote)
        put("local_url", local)
        put("state", state)
        put("size", 10L)
        put("transmitter_type", "1")
    }

    private fun states(): Map<String, Int> =
        resolver.query(TransferContract.DownloadTasks.buildUri("user-a"), arrayOf("remote_url", "state"),
            null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toMap()
        }

    @Test
    fun updateChangesTheRowsAndDeleteRemovesThem() {
        val uri = TransferContract.DownloadTasks.buildUri("user-a")
        assertNotNull(resolver.insert(uri, task("/a.mp4", "file:///sdcard/a.mp4", 100)))
        resolver.insert(uri, task("/b.mp4", "file:///sdcard/b.mp4", 104))

        val paused = ContentValues().apply { put("state", 105) }
        assertEquals(1, resolver.update(uri, paused, "remote_url=?", arrayOf("/a.mp4")))
        assertEquals(mapOf("/a.mp4" to 105, "/b.mp4" to 104), states())

        assertEquals(1, resolver.delete(uri, "remote_url=?", arrayOf("/b.mp4")))
        assertEquals(mapOf("/a.mp4" to 105), states())
    }

    @Test
    fun eachUserHasItsOwnTasksAndNoUserReadsNothing() {
        resolver.insert(TransferContract.DownloadTasks.buildUri("user-a"), task("/a.mp4", "file:///a", 100))
        UserSession.saveSession("token", "user-b", "", "")
        assertEquals(0, resolver.query(TransferContract.DownloadTasks.buildUri("user-b"), null, null, null, null)!!
            .use { it.count })
        UserSession.saveSession(null, null, null, null)
        assertNull(resolver.query(TransferContract.DownloadTasks.buildUri("user-a"), null, null, null, null))
    }
}
