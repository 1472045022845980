package com.cyviren.compass.transfer.task

import android.net.Uri
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.db.transfer.contract.TransferContract
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.Busable
import com.cyviren.compass.transfer.base.ITransferInterceptor
import com.cyviren.compass.transfer.base.TransferInfo
import com.cyviren.compass.transfer.base.UploadRequest
import com.cyviren.compass.transfer.task.database.TransferOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** An upload request becomes waiting rows of the account's upload tasks, which the list's actions move. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExcludedPathFinderTest.App::class)
class ExcludedPathFinderTest {

    class App : BaseApplication() {
        override fun isMainProcess() = true
        override fun getBusable(): Busable? = null
    }

    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun signIn() {
        UserSession.saveSession("token", "user-a", "", "")
        // the provider is made on this thread, before the adding thread reaches it
        states()
    }

    @After
    fun signOut() = UserSession.saveSession(null, null, null, null)

    private fun states(): List<Int> =
        resolver.query(TransferContract.UploadTasks.buildUri("user-a"), arrayOf("state"), null, null, "_id")!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }

    private fun localFile(name: String): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.writeText("data of $name")
        return Uri.fromFile(file)
    }

    private fun addAndWait(finder: ExcludedPathFinder, uris: List<Uri>): List<TransferInfo> {
        val seen = mutableListOf<TransferInfo>()
        val done = CountDownLatch(uris.size)
        finder.addTask(UploadRequest(uris, null, "/photos", 1), TransferOptions("user-a", "token", null), null,
            object : ITransferInterceptor {
                override fun onIntercept(info: TransferInfo) {
                    seen += info
                    done.countDown()
                }
                override fun onFinish() = Unit
            })
        done.await(5, TimeUnit.SECONDS)
        return seen
    }

    @Test
    fun eachFileIsQueuedOnceAndTheListActionsMoveItsState() {
        val finder = ExcludedPathFinder("user-a", "token")
        val files = listOf(localFile("a.jpg"), localFile("b.jpg"))
        val accepted = addAndWait(finder, files)
        assertEquals(listOf(100, 100), states())
        assertEquals(2, accepted.size)
        assertEquals(1, accepted[0].uploadType)
        assertEquals("/photos/a.jpg", finder.getTask(accepted[0].taskId.toInt())!!.remoteUrl)
        assertEquals(accepted[1].taskId.toInt(), finder.findTask("/photos/b.jpg")!!.taskId)

        // the same files again: already waiting, no second row
        addAndWait(finder, files)
        assertEquals(2, states().size)

        assertEquals(2, finder.queueSize) // pause all
        assertEquals(listOf(105, 105), states())
        assertEquals(2, finder.activeCount)
        assertEquals(0, finder.taskCount)

        finder.clearTasks() // start all
        assertEquals(listOf(100, 100), states())

        finder.pauseTasks(listOf(accepted[0].taskId.toInt()), true) // delete; the local file stays
        assertEquals(listOf(100), states())
        assertEquals(true, File(files[0].path!!).exists())
    }
}
