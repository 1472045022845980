package perf.monitor.android.core.task.impl

import android.os.Looper
import android.os.SystemClock
import android.util.Printer
import com.torsavio.kotlin.extension.w

/**
 * Performance monitor of the main thread's tasks: once started, every message that the main
 * looper dispatches is timed, and one that runs longer than [slowTaskMs] is logged.
 */
class TaskMonitor(private val slowTaskMs: Long = 200L) {

    @Volatile
    private var started = false

    fun start() {
        if (started) return
        started = true
        var dispatchStart = 0L
        Looper.getMainLooper().setMessageLogging(Printer { line ->
            if (line.startsWith(">>>>> Dispatching")) {
                dispatchStart = SystemClock.uptimeMillis()
            } else if (line.startsWith("<<<<< Finished") && dispatchStart > 0) {
                val cost = SystemClock.uptimeMillis() - dispatchStart
                dispatchStart = 0
                if (cost > slowTaskMs) {
                    "slow main thread task ${cost}ms: $line".w()
                }
            }
        })
    }
}
