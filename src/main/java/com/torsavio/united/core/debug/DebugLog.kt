package com.torsavio.united.core.debug

/** The error reporting of DebugReport.kt for Java callers. */
object DebugLog {
    @JvmStatic
    @JvmOverloads
    fun logError(e: Throwable, tag: String? = null) = reportException(e, tag?.ifEmpty { null })

    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable, tag: String? = null) = reportException(e, tag)

    @JvmStatic
    @JvmOverloads
    fun reportException(e: Throwable, tag: String? = null) =
        com.torsavio.united.core.debug.reportException(e, tag)
}
