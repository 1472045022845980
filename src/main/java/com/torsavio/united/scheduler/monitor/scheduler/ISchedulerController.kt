/*
 * Internal interface with no members, visible only within its module.
 */
package com.torsavio.united.scheduler.monitor.scheduler

internal interface ISchedulerController
