/*
 * Callbacks reporting a download's pause, progress, failure, or success with the file and its MD5.
 */
package com.torsavio.united.international.dynamicso.download

import java.io.File

interface DownloadProgressListener {

    fun onPause()
    fun onProgress(progress:Int)
    fun onSuccess(path:File, md5:String)
    fun onError(error:Throwable)

}
