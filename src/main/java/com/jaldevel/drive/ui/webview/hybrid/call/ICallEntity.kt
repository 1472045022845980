/*
 * Declares one method that returns a channel string for each implementer.
 */
package com.jaldevel.drive.ui.webview.hybrid.call

interface ICallEntity {
    fun getChannel(): String
}
