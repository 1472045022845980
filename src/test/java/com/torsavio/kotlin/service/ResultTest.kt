package com.torsavio.kotlin.service

import android.content.Intent
import android.os.Looper
import android.os.ResultReceiver
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.onHandle
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

// The app's Application joins the build with the import cycle; these rules need none of it.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResultTest {

    private fun <T> answer(receiver: LiveResultReceiver<T>, send: (ResultReceiver) -> Unit): Result<T>? {
        send(receiver)
        shadowOf(Looper.getMainLooper()).idle()
        return receiver.asLiveData().value
    }

    @Test
    fun answersOfAJobArriveAsResults() {
        val success = answer(LiveResultReceiver<ArrayList<String>>()) { it.right(arrayListOf("a", "b")) }
        assertEquals(Result.Success(arrayListOf("a", "b")), success)

        val server = answer(LiveResultReceiver<String>()) { it.serverWrong(31061, "exists") }
        assertTrue(server is Result.ServerError)
        assertEquals(31061, server?.errorNumber)
        assertEquals("exists", server?.errorMessage)
        assertNull(server?.data)

        assertTrue(answer(LiveResultReceiver<String>()) { it.networkWrong() } is Result.NetworkError)

        val unknown = answer(LiveResultReceiver<String>()) { it.wrong("broken") }
        assertTrue(unknown is Result.UnknownError)
        assertEquals("broken", unknown?.errorData?.getString("com.torsavio.ERROR"))
    }

    @Test
    fun overriddenGetDataReadsTheReply() {
        val receiver = object : LiveResultReceiver<Boolean>() {
            override fun getData(resultData: android.os.Bundle?): Boolean =
                resultData?.getBoolean(Result.RESULT) ?: false
        }
        // right() without data reads back as the getter's default
        assertEquals(Result.Success(false), answer(receiver) { it.right() })
    }

    class RecordService : IHandlable<Any> {
        var handled: Intent? = null
        override fun onHandle(intent: Intent) {
            handled = intent
        }
    }

    class FilesService : IHandlable<Any> {
        var handled: Intent? = null
        override fun onHandle(intent: Intent) {
            handled = intent
        }
    }

    @Test
    fun onHandleDispatchesByCategory() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val record = RecordService()
        val files = FilesService()
        val intent = Intent("ACTION_LIST").addCategory("FilesService")

        assertTrue(onHandle(context, intent, record, files))
        assertEquals(intent, files.handled)
        assertNull(record.handled)

        assertFalse(onHandle(context, Intent("ACTION_LIST").addCategory("OtherService"), record, files))
        assertFalse(onHandle(context, null as Intent?, record, files))
    }
}
