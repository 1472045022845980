package com.jaldevel.drive.kernel.system.file.name

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/**
 * Names for files that the app creates itself (photos, crops): the time to the millisecond, so
 * that names sort by creation. Two calls never give the same name within one process.
 */
object FileNameProvider {

    private val lastStamp = AtomicLong(0L)

    /** A name without extension, e.g. "IMG_20240102_030405_678". */
    @JvmStatic
    fun generateName(): String {
        val now = System.currentTimeMillis()
        // A second call in the same millisecond takes the next one.
        val stamp = lastStamp.updateAndGet { last -> if (now > last) now else last + 1 }
        return "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date(stamp))
    }
}
