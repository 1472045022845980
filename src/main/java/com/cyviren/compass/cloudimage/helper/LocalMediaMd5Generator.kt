/*
 * Fills in missing MD5 values for the local media rows of one uid. start() schedules a start
 * message on a dedicated handler thread, which registers a content observer and keeps at most ten
 * files in flight, each hashed in a low-priority scheduler job after a short delay. Results come
 * back to the same handler thread, which writes the MD5 columns of the matching rows and remembers
 * failures. The task queue, pending map and failed set are touched only on that thread; stop()
 * unregisters the observer and quits the thread.
 */
package com.cyviren.compass.cloudimage.helper

import android.annotation.SuppressLint
import android.app.Application
import android.database.ContentObserver
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.cyviren.compass.cloudimage.model.LocalMediaContract
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker
import com.jaldevel.drive.cloudfile.utils.CloudFileUtils
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.RFile
import com.jaldevel.drive.kernel.util.toRFile
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.invoke
import com.torsavio.united.core.debug.DebugLog
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.cursor.CursorIterator
import java.util.LinkedList

/**
 * Delay before each hash job: 3 s on devices rated low performance, 2 s otherwise; evaluated once
 * per process.
 */
private val CLOUD_IMAGE_PRELOAD_DELAY_TIME_MILLIS by lazy {
    if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
        3000L
    } else {
        2000L
    }
}

@Tag("LocalMediaMd5Generator")
class LocalMediaMd5Generator(
    private val application: Application,
    private val uid: String
) {
    companion object {
        private const val REQUEST_START = 100
        private const val REQUEST_STOP = REQUEST_START + 1
        private const val REQUEST_RESULT = REQUEST_START + 2

        /**
         * Upper bound on pendingTasks, the number of files hashed at the same time.
         */
        private const val MAX_TASK_COUNT = 10
        /**
         * Delay from start() until the first REQUEST_START is handled.
         */
        private const val START_COLLECT_TIME = 4 * 1000L
    }

    private val handlerThread: HandlerThread by lazy {
        HandlerThread("md5_calculate").apply { start() }
    }

    /**
     * Receives all control and result messages; the thread starts the first time this handler is
     * used.
     */
    private val handler: WorkHandler by lazy { WorkHandler(handlerThread.looper) }

    /**
     * Tasks fetched by the last query but not yet dispatched; refilled only when empty.
     */
    private val taskQueue = LinkedList<Md5Task>()

    /**
     * Dispatched tasks by id, in dispatch order, until their result arrives.
     */
    private val pendingTasks = LinkedHashMap<Int, Md5Task>()

    // Paths whose MD5 could not be computed; left out of later queries.
    private val failedPaths = HashSet<String>()

    // Bound to the looper of the thread that first uses it, null if that thread has none
    private val md5CalHandler: Handler? by lazy { Looper.myLooper()?.let { Handler(it) } }

    /**
     * Runs on the handler thread, so onChange can refill pendingTasks without locking; self
     * notifications are delivered too, so updates from taskFinished can trigger a refill if the
     * provider notifies for them.
     */
    private val mObserver: ContentObserver by lazy {
        object : ContentObserver(Handler(handlerThread.looper)) {
            override fun onChange(selfChange: Boolean) {
                try {
                    fillPendingTasks()
                } catch (e: Exception) {
                    // Rethrown only when logging is enabled; otherwise swallowed so the observer
                    // keeps working.
                    if (Logger.enable) {
                        throw DevelopException(e)
                    }
                }
            }

            override fun deliverSelfNotifications(): Boolean = true
        }
    }

    private var started: Boolean = false

    private var stopped: Boolean = false

    private fun getDelayTimeMillis(): Long = CLOUD_IMAGE_PRELOAD_DELAY_TIME_MILLIS

    /**
     * Runs on a scheduler thread; only the hashing happens here, and the result is posted back so
     * state stays on the handler thread. A null MD5 still produces a message, so the task leaves
     * pendingTasks, and a null encrypted value is stored as an empty string.
     */
    private fun queueMd5Calculation(taskId: Int, file: RFile) {
        val md5 = computeFileMd5(file)
        val md5Encrypt = CloudFileUtils.encryptMd5(md5).orEmpty()
        handler.sendMessage(handler.obtainMessage(REQUEST_RESULT, taskId, 0, LocalMediaWrapper(file, md5, md5Encrypt)))
    }

    private fun processMessage(message: Message) {
        when (message.what) {
            REQUEST_START -> onMessageStart()
            // Messages whose obj is not a LocalMediaWrapper are dropped.
            REQUEST_RESULT -> taskFinished(message.arg1, message.obj as? LocalMediaWrapper ?: return)
            REQUEST_STOP -> onMessageStop()
        }
    }

    private fun onMessageStart() {
        // If stop() ran before the delayed start was handled, the observer is never registered.
        if (stopped) {
            return
        }
        // Watches the uid's media URI and its descendants, so new or changed rows trigger
        // fillPendingTasks.
        application.contentResolver.registerContentObserver(LocalMediaContract.LOCAL_MEDIA_URI(uid), true, mObserver)
        fillPendingTasks()
    }

    private fun onMessageStop() {
        application.contentResolver.unregisterContentObserver(mObserver)
        // quitSafely lets messages already due run but drops later ones; results posted after this
        // are not delivered.
        handlerThread.quitSafely()
    }

    private fun fillPendingTasks() {
        if (stopped) {
            return
        }
        // Example: with 7 pending, at most 3 new tasks are dispatched; the loop ends early when
        // getNextTask yields null.
        while (pendingTasks.size < MAX_TASK_COUNT) {
            val task = getNextTask() ?: return
            // The id is the task's hashCode, derived from its file, so equal files map to the same
            // key.
            val id = task.hashCode()
            // Callers of this method run only on the handler thread, so md5CalHandler is bound to
            // that thread and its delayed posts hand the job to the scheduler from there.
            md5CalHandler?.postDelayed({
                TaskSchedulerImpl.submitLow(object : TimedJob("LoadInBackgroundRunnable") {
                    override fun performExecute() {
                        // A failure here is logged and no result is posted, so that task stays in
                        // pendingTasks.
                        runCatching {
                            queueMd5Calculation(id, task.localFile)
                        }.getOrElse {
                            DebugLog.logError(it, "")
                        }
                    }
                })
            }, getDelayTimeMillis())
            // Registered right after posting; the result cannot arrive sooner because it is
            // handled on this same thread.
            pendingTasks[id] = task
        }
    }

    /**
     * Queries only when the queue is empty: up to 100 newest rows without an MD5, excluding paths
     * in progress or already failed. Quotes are doubled for the SQL literal, so a'b becomes 'a''b'.
     */
    private fun getNextTask(): Md5Task? {
        if (taskQueue.isEmpty()) {
            LocalMediaContract.LOCAL_MEDIA_URI(uid).select(
                LocalMediaContract.LOCAL_PATH, LocalMediaContract.MD5, LocalMediaContract.MD5_ENCRYPT
            ).singleWhere(
                "${LocalMediaContract.MD5} IS NULL AND ${LocalMediaContract.LOCAL_PATH} NOT IN (" +
                    "${(pendingTasks.map { it.value.localFile.uriString() } + failedPaths).map { "'${it.replace("'", "''")}'" }.joinToString()})"
            ).desc(
                LocalMediaContract.LOCAL_CTIME_SECOND
            ).limit(100).toCursor(application)?.use { cursor ->
                CursorIterator(cursor) {
                    // getColumnIndex gives -1 for a missing column; rows without a readable path
                    // or RFile become null and are filtered out.
                    val columnIndex = it.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString())
                    val localPath = if (columnIndex >= 0) {
                        try {
                            it.getString(columnIndex)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    } ?: return@CursorIterator null
                    val file = localPath.toRFile() ?: return@CursorIterator null
                    return@CursorIterator Md5Task(file)
                }.asSequence().filterNotNull().forEach(taskQueue::add)
            }
        }
        // Null when the query found nothing new, which ends the refill loop.
        return taskQueue.poll()
    }

    private fun taskFinished(taskId: Int, wrapper: LocalMediaWrapper) {
        // Results for ids no longer pending are ignored.
        pendingTasks[taskId] ?: return
        pendingTasks.remove(taskId)
        // A failed path is kept out of later queries, since its row still has a null MD5 after the
        // update below.
        if (wrapper.md5 == null) {
            failedPaths.add(wrapper.localFile.uriString().toString())
        }
        // Updates every row whose LOCAL_PATH equals the file's URI string; this method does not
        // call fillPendingTasks, so refilling depends on the content observer firing.
        application.contentResolver {
            set(LocalMediaContract.LOCAL_MEDIA_URI(uid),
                "${LocalMediaContract.LOCAL_PATH} = ?",
                arrayOf(wrapper.localFile.uriString().toString())) {
                LocalMediaContract.MD5 - wrapper.md5
                LocalMediaContract.MD5_ENCRYPT - wrapper.md5Encrypt
            }
        }
    }

    /**
     * Only the first call has an effect; collection begins START_COLLECT_TIME later, 4 s after
     * this call.
     */
    fun start() {
        if (started) {
            return
        }
        started = true
        handler.sendEmptyMessageDelayed(REQUEST_START, START_COLLECT_TIME)
        d("start")
    }

    /**
     * Only the first call has an effect; the stop message is sent at once, and the stopped flag
     * also blocks a later start or refill.
     */
    fun stop() {
        if (stopped) {
            return
        }
        stopped = true
        handler.sendEmptyMessage(REQUEST_STOP)
        d("stop")
    }

    @SuppressLint("HandlerLeak")
    private inner class WorkHandler(looper: Looper) : Handler(looper) {
        /**
         * Overrides dispatchMessage so every message goes to processMessage; exceptions are
         * rethrown only when logging is enabled, otherwise the handler thread keeps running.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                processMessage(msg)
            } catch (e: Throwable) {
                if (Logger.enable) {
                    throw DevelopException(e)
                }
            }
        }
    }
}
