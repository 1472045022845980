/*
 * Runs an action only after a right is confirmed: checkRight goes through checkGate, which reports
 * true at once when hasRight holds and otherwise leaves the result to requestRight's callback.
 */
package com.cyviren.compass.monitor

/**
 * 门禁检查：已有权限时直接回调结果，否则先请求权限，再回调请求结果
 */
abstract class GateChecker {

    private fun checkGate(function: (Boolean) -> Unit) {
        if (hasRight()) {
            function.invoke(hasRight())
        } else {
            requestRight(function)
        }
    }

    abstract fun hasRight(): Boolean

    abstract fun requestRight(callback: (Boolean) -> Unit)

    fun checkRight(onRight: () -> Unit) {
        checkGate {
            // A false result drops the action silently, and onRight gets no signal of the refusal.
            if (it) {
                onRight.invoke()
            }
        }
    }

}
