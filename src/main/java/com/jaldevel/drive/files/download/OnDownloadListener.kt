/*
 * Declares a callback with one method that takes a string when a download completes.
 */
package com.jaldevel.drive.files.download

interface OnDownloadListener {
    fun onDownloadComplete(str: String)
}
