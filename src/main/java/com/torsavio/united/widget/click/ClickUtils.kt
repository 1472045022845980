/*
 * Two click throttles: checkInterval shares one file-level timestamp across all callers and
 * reports whether more than 500 ms passed, while setDebouncedClickListener keeps a separate pair
 * of times for each view.
 */
package com.torsavio.united.widget.click

import android.view.View

/**上次点击时间*/
private var lastCallTime: Long = 0

fun checkInterval(method: ((Boolean) -> Unit)?) {
    val currentTimeMillis = System.currentTimeMillis()
    val canCall = currentTimeMillis - lastCallTime > 500
    // The stamp moves even when the call is blocked, so taps every 400 ms keep getting false.
    lastCallTime = currentTimeMillis
    method?.invoke(canCall)
}

fun View.setDebouncedClickListener(interval: Long = 500, onSafeClick: (View) -> Unit) {
    val lastTouchTime = longArrayOf(0, 0)
    setOnClickListener {
        // 反向复制
        lastTouchTime[0] = lastTouchTime[1]
        lastTouchTime[1] = System.currentTimeMillis()
        if (lastTouchTime[1] - lastTouchTime[0] > interval) onSafeClick(it)
    }
}

/** [checkInterval] under the object name that list adapters call it by. */
object ClickUtils {
    fun checkClickable(method: ((Boolean) -> Unit)?) = checkInterval(method)
}
