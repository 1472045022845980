/*
 * Empty Function0 for places that require a callback but need no action.
 */
package com.jaldevel.drive.shareresource.ui

private object SaveFileViewNoop : Function0<Unit> {
    override fun invoke() {
    }
}
