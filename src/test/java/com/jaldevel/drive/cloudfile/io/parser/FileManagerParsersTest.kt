package com.jaldevel.drive.cloudfile.io.parser

import com.jaldevel.drive.kernel.architecture.net.NetResponse
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileManagerParsersTest {

    private fun answer(json: String) = NetResponse("/api/filemanager", 200, json)

    @Test
    fun moveAnswerSplitsSucceededAndFailedFiles() {
        val result = MoveCopyParser().parse(answer(
            """{"errno":12,"taskid":0,"info":[{"errno":0,"path":"/a.txt"},{"errno":-8,"path":"/b.txt"}]}"""
        ))
        assertEquals(12, result.errno)
        assertEquals(listOf("/a.txt"), result.successPaths)
        assertEquals(1, result.failedCount)
        // The first failing file's errno wins over the request's.
        assertEquals(-8, result.failedErrno)
        assertEquals(0L, result.taskId)
    }

    @Test
    fun asynchronousAnswerCarriesTheTaskToPoll() {
        val result = DeleteFileParser().parse(answer("""{"errno":0,"taskid":4242}"""))
        assertEquals(0, result.errno)
        assertEquals(4242L, result.totalSize)
        assertTrue(result.infoList.isEmpty())
        assertEquals(4242L, RenameParser().parse(answer("""{"errno":0,"taskid":4242}""")))
    }

    @Test
    fun quotaIsReadAndServerErrorsAreThrown() {
        val quota = QuotaParser().parse(answer("""{"errno":0,"total":1000,"used":250,"free":750}"""))
        assertEquals(1000L, quota.total)
        assertEquals(250L, quota.used)
        try {
            QuotaParser().parse(answer("""{"errno":-6,"errmsg":"no login"}"""))
            fail("errno -6 must be thrown")
        } catch (e: RemoteException) {
            assertEquals(-6, e.errorCode)
        }
        try {
            RecycleClearParser("uid").parse(answer("not json"))
            fail("a broken answer must be a JSONException")
        } catch (e: JSONException) {
        }
    }
}
