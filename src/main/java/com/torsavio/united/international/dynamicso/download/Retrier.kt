package com.torsavio.united.international.dynamicso.download

import android.util.Log

// Tries the block up to times - 1 times, logging failures; the last attempt lets its exception propagate.
inline fun <T> retry(times: Int = 5, block: () -> T): T {
    // With times of 1 or less, the block runs once with no retries. Throwables that are not
    // Exceptions propagate at once.
    repeat(times - 1) {
        try {
            return block()
        } catch (e: Exception) {
            e.printStackTrace() // 打印日志
            Log.d("qqqq","重试第 ${it + 1} 次，失败原因: ${e.message}")
        }
    }
    return block()
}
