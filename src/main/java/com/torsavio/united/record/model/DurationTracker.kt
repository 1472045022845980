/*
 * Adds up elapsed wall-clock milliseconds over start, pause, resume and stop intervals, and builds
 * trace ids from an fsid and the current time. start or resume stamps startTime, and pause or stop
 * adds the time since that stamp to totalElapsed.
 */
package com.torsavio.united.record.model

/**
 * 累计耗时计数器，并生成 traceId。
 */
class DurationTracker {
    private var startTime: Long = 0L
    var totalElapsed: Long = 0L
        private set

    /** Time counted so far, in milliseconds. */
    fun getTotalTime(): Long = totalElapsed

    fun elapsedMillis(): Long = totalElapsed

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun buildTraceId(fsid: String): String =
        "Android_${fsid}_${System.currentTimeMillis()}"

    fun pause() {
        accumulateElapsed()
    }

    fun resume() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        accumulateElapsed()
    }

    fun reset() {
        startTime = 0L
        totalElapsed = 0L
    }

    private fun accumulateElapsed() {
        // A zero stamp means no interval is open, so a repeated pause or stop adds nothing.
        if (startTime <= 0L) return
        totalElapsed += System.currentTimeMillis() - startTime
        startTime = 0L
    }
}
