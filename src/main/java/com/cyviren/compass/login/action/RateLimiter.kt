/*
 * Lets a call pass only after more than interval milliseconds have gone by since the last passing
 * call. reset makes the next call pass.
 */
package com.cyviren.compass.login.action

/**
 * 自定义频率限制器
 * @param interval 间隔时间（毫秒）
 */
internal class RateLimiter(private val interval: Int = 5_000) {

    private var lastTriggerTime = 0L

    fun isIntervalElapsed(): Boolean {
        return if (System.currentTimeMillis()- lastTriggerTime > interval) {
            lastTriggerTime = System.currentTimeMillis()
            true
        } else false
    }

    fun reset() {
        lastTriggerTime = 0L
    }
}
