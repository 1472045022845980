package com.torsavio.united.core.os.storage

import com.cyviren.compass.util.FileSizeFormatter

/** A byte count as the text shown to the user, e.g. 1536 -> "1.5KB". */
fun Long.toReadableFileSize(): String = FileSizeFormatter.formatFileSize(this)
