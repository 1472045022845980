package com.cyviren.compass.offlinedownload.module

/**
 * Which links the offline (cloud) download accepts: the schemes of [OfflineTask.isUrl].
 */
object OfflineUrlUtils {

    @JvmStatic
    fun isSupported(url: String?): Boolean = !url.isNullOrEmpty() && OfflineTask.isUrl(url)
}
