package com.torsavio.united.core.os.storage

import com.cyviren.compass.util.FileSizeFormatter

/** Kilobytes to whole megabytes (1024 KB each), rounded down. */
fun Int.kilobytesToMegabytes(): Int = this / 1024

/** Bytes to megabytes (1024 × 1024 bytes each). */
fun bytesToMB(bytes: Long): Double = bytes / (1024.0 * 1024.0)

/** A byte count as text in the app's file size format (for example "1.5MB"). */
fun formatSize(bytes: Long): String = FileSizeFormatter.formatSize(bytes)
