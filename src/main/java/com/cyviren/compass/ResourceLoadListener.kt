/*
 * Callback that receives a loaded resource file or a load error.
 */
package com.cyviren.compass

import java.io.File

interface ResourceLoadListener {
    fun onFileLoaded(path: File)
    fun onError(e: Throwable)
}
