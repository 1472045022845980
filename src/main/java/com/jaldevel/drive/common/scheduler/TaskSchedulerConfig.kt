/*
 * Settings read once by the TaskScheduler constructor. A zero coreConsumerCount or
 * consumerExpandFactor leaves the builder's value, and maxTaskRunTime defaults to 5000 ms.
 */
package com.jaldevel.drive.common.scheduler

import com.torsavio.united.scheduler.monitor.writer.MonitorLogWriter
import com.torsavio.united.threadscheduler.log.ICustomLogger

data class TaskSchedulerConfig(
    val isStrictMode: Boolean,
    val customLogger: ICustomLogger? = null,
    val monitorLog: MonitorLogWriter? = null,
    val maxTaskRunTime: Long = 5 * 1000L,
    val coreConsumerCount: Int = 0,
    val consumerExpandFactor: Float = 0f
)
