package com.torsavio.united.threadscheduler.consumer

import com.torsavio.united.threadscheduler.task.ITaskOwner

/** Hands the next queue to a consumer that has finished a task, or null when it should rest. */
interface ITaskOwnerProvider {
    fun getNextTaskOwner(consumer: IConsumer, currentTypeHandledCount: Int): ITaskOwner?
}

