/*
 * Empty callback handed to downloadFiles after a save, so download completion triggers nothing.
 */
package com.jaldevel.drive.shareresource.ui

private object SaveFileDownloadCallback : Function0<Unit> {
    override fun invoke() {
    }
}
