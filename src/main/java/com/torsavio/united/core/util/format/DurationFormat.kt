package com.torsavio.united.core.util.format

/**
 * Formats a duration in milliseconds, as [com.torsavio.united.core.util.time.formatDuration] does.
 */
fun Long.formatDuration(forceDelimiter: Boolean): String =
    com.torsavio.united.core.util.time.formatDuration(this, forceDelimiter)
