package com.torsavio.united.threadscheduler.task

import com.torsavio.united.threadscheduler.consumer.IConsumer
import com.torsavio.united.threadscheduler.consumer.IConsumerManager
import com.torsavio.united.threadscheduler.request.TypedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskManagerCancelTest {

    private val consumers = object : IConsumerManager {
        override fun setTaskOwner(type: Int, taskOwner: ITaskOwner) {}
        override fun onConsumerFinished(consumer: IConsumer, handledTasksInSingleLifecycle: Int) {}
        override fun wakeConsumers() {}
        override fun start() {}
        override fun stop() {}
    }

    @Test
    fun cancelledWaitingTaskLeavesTheQueueAndNeverRuns() {
        val manager = TaskManager(consumers, 2, null)
        var ran = false
        val task = object : SchedulerTask("diff") {
            override fun performTask() {
                ran = true
            }
        }
        val id = manager.enqueue(TypedRequest.Builder(task).build())

        assertFalse(manager.cancel("unknown#0"))
        assertTrue(manager.cancel(id))
        assertEquals(0, manager.getTaskCount())
        assertNull(manager.pollRequest())
        task.run()
        assertFalse(ran)
    }
}
