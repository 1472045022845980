package com.jaldevel.drive.kernel.util

import android.os.Environment
import android.os.StatFs

/**
 * The device's internal storage (the data partition): its total and used bytes and how full it is.
 */
class StorageTool {

    private fun statFs(): StatFs? = runCatching { StatFs(Environment.getDataDirectory().path) }.getOrNull()

    /** All bytes of the internal storage; 0 when it cannot be read. */
    fun getTotalSize(): Long = statFs()?.totalBytes ?: 0L

    /** The bytes in use: total less available. */
    fun getUsedSize(): Long {
        val stat = statFs() ?: return 0L
        return (stat.totalBytes - stat.availableBytes).coerceAtLeast(0L)
    }

    /** How full the storage is, in percent (0 to 100). */
    fun getStorageLoad(): Int {
        val total = getTotalSize()
        if (total <= 0L) return 0
        return (getUsedSize() * 100 / total).toInt()
    }
}
