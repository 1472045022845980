/*
 * A single-method contract that schedules a string task and returns a Boolean.
 */
package com.torsavio.united.core.util.scheduler

interface ITaskScheduler {

    fun schedule(task: String): Boolean

}
