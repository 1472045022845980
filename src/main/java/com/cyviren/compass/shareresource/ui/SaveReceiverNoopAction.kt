/*
 * Callback with an empty body, usable wherever a no-argument action is required.
 */
package com.cyviren.compass.shareresource.ui

internal object SaveReceiverNoopAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
