package com.jaldevel.drive.shareresource.ui

/**
 * 空 ViewHolder 占位 action：no-op 回调。
 */
internal object EmptyViewHolderAction : (() -> Unit) {
    /**
     * Does nothing, so passing it where an action is required changes no behaviour.
     */
    override fun invoke() = Unit
}
