/*
 * Callback that receives the local path of a finished download, or null when the download could
 * not start.
 */
package com.cyviren.compass.files.download

interface OnDownloadListener {
    fun onDownloadFinished(localPath: String?)
}
