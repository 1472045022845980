package com.torsavio.united.clientmonitor.param

import android.os.Handler
import android.os.Looper

/**
 * Where monitor reports go. Only [report] and [reportWithCount] must be given; the immediate and
 * delayed forms hand on to [report].
 */
interface IReport {
    fun report(op: String, param: List<Pair<String, Any>>)

    fun reportWithCount(op: String, param: List<Pair<String, Any>>, count: Int)

    fun reportImmediately(op: String, param: List<Pair<String, Any>>) = report(op, param)

    /** Reports after [delay] milliseconds. */
    fun reportWithDelay(op: String, param: List<Pair<String, Any>>, delay: Int) {
        delayHandler.postDelayed({ report(op, param) }, delay.toLong())
    }

    private companion object {
        val delayHandler by lazy { Handler(Looper.getMainLooper()) }
    }
}
