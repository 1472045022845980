package com.torsavio.united.threadscheduler.log

/** Where the scheduler's log lines go. */
interface ICustomLogger {
    fun debug(tag: String, message: String)
    fun info(tag: String, message: String, throwable: Throwable?)
    fun warn(tag: String, message: String)
}
