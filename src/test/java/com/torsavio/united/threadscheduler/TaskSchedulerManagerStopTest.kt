package com.torsavio.united.threadscheduler

import com.torsavio.united.threadscheduler.config.SchedulerConfig
import com.torsavio.united.threadscheduler.consumer.Consumer
import com.torsavio.united.threadscheduler.consumer.IConsumerFactory
import com.torsavio.united.threadscheduler.request.TypedRequest
import com.torsavio.united.threadscheduler.task.SchedulerTask
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class TaskSchedulerManagerStopTest {

    @Test
    fun stopEndsTheConsumerThreadsAndRefusesNewTasks() {
        val threads = CopyOnWriteArrayList<Thread>()
        val factory = IConsumerFactory { holder, provider ->
            Consumer({ r -> Thread(r).also { threads.add(it) } }, holder, 5_000, provider)
        }
        val manager = TaskSchedulerManager(
            SchedulerConfig.SchedulerConfigBuilder().setConsumerFactory(factory).build()
        )
        manager.start()
        val ran = CountDownLatch(1)
        manager.enqueue(TypedRequest.Builder(object : SchedulerTask("list") {
            override fun performTask() {
                ran.countDown()
            }
        }).build())
        assertTrue(ran.await(2, TimeUnit.SECONDS))

        manager.stop()

        threads.forEach { it.join(2_000) }
        assertFalse(threads.isEmpty() || threads.any { it.isAlive })
        assertNull(manager.enqueue(TypedRequest.Builder(object : SchedulerTask("diff") {}).build()))
    }
}
