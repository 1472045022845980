/*
 * Intercepts uncaught throwables from any thread, records them and decides whether to pass them to
 * the previously installed handler or swallow them. Each throwable first goes to LooperCatcher,
 * then is unwrapped one level out of a RuntimeException. An OutOfMemoryError also adds the thread
 * name and a /proc memory snapshot to Crashlytics. Throwables from the main thread, and any that
 * isIgnorableException rejects, go to originalHandler. For the rest only the message is logged, so
 * the process keeps running while the failing background thread ends.
 */
package com.cyviren.compass

import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.crash.CustomOOMException
import com.cyviren.compass.crash.LooperCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.TimeoutException

@Tag("AppThreadExceptionHandler")
class AppThreadExceptionHandler(private val originalHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    override fun uncaughtException(
        t: Thread,
        e: Throwable
    ) {
        // Recording happens before any filtering, so every throwable reaches LooperCatcher whether
        // or not it is later swallowed.
        LooperCatcher.recordException(e, SafeScene.APP_START)
        // Only one level is unwrapped: a RuntimeException caused by an OutOfMemoryError counts as
        // OOM, while a RuntimeException with no cause stays itself.
        val exception = (e as? RuntimeException)?.cause ?: e
        if (exception is OutOfMemoryError) {
            FirebaseCrashlytics.getInstance().setCustomKey("thread_name", t.name)
            logMemoryState()
        }
        // This check short-circuits, so on the main thread isIgnorableException never runs and its
        // statistics events are reported only for other threads.
        if (isMainThread(t) || !isIgnorableException(e)) {
            originalHandler?.uncaughtException(t, e)
            return
        }

        e.message?.e()
    }

    private fun isMainThread(thread: Thread): Boolean = Looper.getMainLooper().thread == thread

    private fun isIgnorableException(e: Throwable): Boolean {
        val exception = (e as? RuntimeException)?.cause ?: e
        when (exception) {
            is RemoteException -> {
                StatisticsReporter.reportEvent("report_size_remote_exception")
            }

            is SQLiteException -> {
                StatisticsReporter.reportEvent("report_size_sql_exception")
            }

            is SecurityException -> {
                StatisticsReporter.reportEvent("report_size_security_exception")
                // The check tests the outer throwable's message, ignoring case, not the message of
                // the unwrapped cause.
                return e.message?.contains("com.facebook.internal", true) == true
            }

            is TimeoutException -> {
                StatisticsReporter.reportEvent("time_out_exception")
                // A timeout is ignorable only on API 22 and below; on newer releases it goes to
                // the original handler.
                return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
            }

            else -> return false
        }
        // Only the RemoteException and SQLiteException branches reach this line, so those two
        // types are always treated as ignorable.
        return true
    }

    private fun logMemoryState() {
        // Any failure while gathering memory state is swallowed, so it cannot replace the crash
        // being handled.
        runCatching {
            val sb = StringBuilder()
            val myPid = Process.myPid()
            appendFileContent("/proc/$myPid/status", sb)
            appendFileContent("/proc/meminfo", sb)
            // Counts the entries of the process fd directory, one per open descriptor; the count
            // is left out if the directory cannot be listed.
            File("/proc/$myPid/fd").listFiles()?.let {
                sb.append("current FD number ${it.size}")
            }
            FirebaseCrashlytics.getInstance().log(sb.toString())
            FirebaseCrashlytics.getInstance().setCustomKey(
                "exceptionType",
                CustomOOMException::class.java.toString()
            )
        }
    }

    private fun appendFileContent(
        filePath: String,
        sb: StringBuilder
    ) {
        // A missing or unreadable file only prints a stack trace; whatever is already in sb is
        // kept.
        try {
            val raf = RandomAccessFile(filePath, "r")
            var line: String? = null
            @Suppress("ControlFlowWithEmptyBody")
            while (raf.readLine()?.also { line = it } != null) {
                sb.append(line)
                sb.append("\r\n")
            }
            raf.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
