/*
 * Wraps a no-argument lambda in a named class, and invoking it calls that lambda.
 */
package com.jaldevel.drive.shareresource.ui

/**
 * 将无参数无返回值的方法包装为类
 */
internal class UnitCallbackWrapper(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
