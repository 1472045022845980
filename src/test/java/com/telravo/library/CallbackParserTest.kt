package com.telravo.library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The kernel's JSON replies reach the callback under the call their command names. */
@RunWith(RobolectricTestRunner::class)
class CallbackParserTest {

    private class Recorder : CallbackInterface {
        val calls = mutableListOf<String>()
        var info: ResourceNameTables? = null
        override fun onTaskDelete(taskId: Long, error: ErrorCode) { calls += "delete $taskId $error" }
        override fun onTaskInfo(taskId: Long, info: ResourceNameTables, error: ErrorCode) {
            this.info = info
            calls += "info $taskId $error"
        }
        override fun onGetParameter(error: ErrorCode, key: Key, value: String) { calls += "param $key $value" }
        override fun onTaskCreate(createId: String, taskId: Long, error: ErrorCode) { calls += "create $createId $taskId $error" }
        override fun onP2pDelete(fgid: String, error: ErrorCode) { calls += "p2pDelete $fgid" }
        override fun onP2pTaskInfo(fgid: String, info: P2pTaskInfo, error: ErrorCode) { calls += "p2pInfo $fgid" }
        override fun onGetPlayM3u8Path(createId: String, playPath: String, error: ErrorCode) { calls += "m3u8 $playPath" }
        override fun onTaskDeleteTaskAndFiles(taskId: Long, error: ErrorCode) { calls += "deleteFiles $taskId" }
        override fun onP2pDeleteTaskAndFiles(fgid: String, error: ErrorCode) { calls += "p2pDeleteFiles $fgid" }
        override fun onTaskStart(taskId: Long, error: ErrorCode) { calls += "start $taskId $error" }
        override fun onP2pStart(fgid: String, error: ErrorCode) { calls += "p2pStart $fgid $error" }
        override fun onTaskStop(taskId: Long, error: ErrorCode) { calls += "stop $taskId" }
        override fun onP2pStop(fgid: String, error: ErrorCode) { calls += "p2pStop $fgid" }
        override fun onTaskPause(taskId: Long, error: ErrorCode) { calls += "pause $taskId" }
        override fun onP2pPause(fgid: String, error: ErrorCode) { calls += "p2pPause $fgid" }
        override fun onP2pCreate(fgid: String, error: ErrorCode) { calls += "p2pCreate $fgid" }
        override fun onError(errorMessage: String) { calls += "error $errorMessage" }
    }

    private fun parse(message: String): Recorder {
        val recorder = Recorder()
        CallbackParser().apply { setCallback(recorder) }.handleCallbackMessage(message)
        return recorder
    }

    private fun command(operation: Operation) = operation.value + 4096

    @Test
    fun taskAndP2pRepliesGoToTheirCalls() {
        assertEquals(listOf("start 7 SUCCESS"),
            parse("""{"command":"${command(Operation.TASK_START)}","error_code":"0","task_id":"7"}""").calls)
        assertEquals(listOf("create c1 9 SUCCESS"),
            parse("""{"command":"${command(Operation.TASK_CREATE)}","error_code":"0","task_id":"9","create_id":"c1"}""").calls)
        assertEquals(listOf("p2pStart f1 SUCCESS"),
            parse("""{"command":"${command(Operation.P2P_START)}","error_code":"0","fgid":"f1"}""").calls)
    }

    @Test
    fun taskInfoKeepsGoodFieldsAndReportsTheLastFieldError() {
        val recorder = parse("""{"command":"${command(Operation.TASK_GET_TASK_INFO)}","error_code":"0",""" +
            """"task_id":"3","sl":"x","file_size":"12","downloaded_size":"5"}""")
        assertEquals(1, recorder.calls.size)
        assertTrue(recorder.calls[0].startsWith("info 3 "))
        assertEquals(12L, recorder.info!!.fileSize)
        assertEquals(5L, recorder.info!!.downloadedSize)
        assertEquals(0, recorder.info!!.sl)
        // sl is not a number, but the fields missing after it are the last failure
        assertEquals("info 3 ${ErrorCode.PARSE_FIELD_ERROR}", recorder.calls[0])
    }

    @Test
    fun malformedOrUnknownRepliesEndInOnError() {
        assertEquals(listOf("error not json"), parse("not json").calls)
        assertEquals(listOf("error {\"command\":\"4097\"}"), parse("{\"command\":\"4097\"}").calls.map { it.replace("not implemented yet:", "") })
    }

    @Test
    fun versionsCompareNumberByNumber() {
        assertTrue(VersionUtil.compareVersion("2.2.61.0", "2.2.9.0") > 0)
        assertEquals(0, VersionUtil.compareVersion("2.2", "2.2.0.0"))
        assertTrue(VersionUtil.compareVersion("1.x.3", "1.0.4") < 0)
        assertEquals(0, VersionUtil.compareVersionParts("2.2.61.5", "2.2.61.0", 3))
        assertTrue(VersionUtil.compareVersionParts("2.3.0", "2.2.61", 3) > 0)
    }
}
