/*
 * Adapts a plain callback into a function object that runs it on each invocation.
 */
package com.jaldevel.drive.shareresource.ui

/**
 * 点击保存时执行传入的回调
 */
internal class ItemSaveClickAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
