/*
 * Writes monitor messages as lines to a text file under parentFile, and can be passed directly as
 * a (String) -> Unit callback. The file is opened on the first write, starts empty, and stays open
 * afterwards.
 */
package com.torsavio.united.scheduler.monitor.writer

import com.torsavio.kotlin.extension.e
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter

class MonitorLogWriter(
    private val parentFile: File,
) : (String) -> Unit {

    private var writer: PrintWriter? = null
    private var initialized = false
    private var writeCount = 0

    private fun openWriter(): PrintWriter? {
        // Only one open attempt is made, because initialized is set in finally. After a failure,
        // writer stays null and later lines are dropped.
        if (initialized) return writer
        try {
            val file = File(parentFile, "scheduler_monitor.txt")
            // creates the missing parent directories, then starts with an empty file
            file.mkdirs()
            file.delete()
            file.createNewFile()
            writer = PrintWriter(FileOutputStream(file))
        } catch (e: Throwable) {
            e.e()
        } finally {
            initialized = true
        }
        return writer
    }

    fun writeLine(msg: String) {
        openWriter()?.let {
            it.println(msg)
            if (writeCount++ % 10 == 0) it.flush()
        }
    }

    override fun invoke(msg: String) = writeLine(msg)
}
