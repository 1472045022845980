package com.torsavio.united.threadscheduler.log

import com.torsavio.united.threadscheduler.consumer.IConsumer
import java.util.concurrent.ConcurrentHashMap

/**
 * The scheduler's log: lines go to the logger set with [setLogger] (none by default), and the
 * last state change of each consumer is kept for [consumerStates].
 */
object TaskLog {
    @Volatile
    private var logger: ICustomLogger? = null
    private val states = ConcurrentHashMap<String, Pair<Int, Long>>()

    @JvmStatic
    fun setLogger(logger: ICustomLogger?) {
        this.logger = logger
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        logger?.debug(tag, message)
    }

    @JvmStatic
    fun log(tag: String, message: String) = debug(tag, message)

    @JvmStatic
    fun info(tag: String, message: String, throwable: Throwable?) {
        logger?.info(tag, message, throwable)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        logger?.warn(tag, message)
    }

    /** Notes that [consumer] is in its current state since [time]; a destroyed one is forgotten. */
    @JvmStatic
    fun recordConsumerState(consumer: IConsumer, time: Long) {
        if (consumer.status == IConsumer.Status.DESTROY) {
            states.remove(consumer.name)
        } else {
            states[consumer.name] = consumer.status to time
        }
    }

    /** Consumer name to (state, since when). */
    @JvmStatic
    fun consumerStates(): Map<String, Pair<Int, Long>> = HashMap(states)
}
