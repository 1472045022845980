/*
 * Provides a TakePhotoUploadCache folder under the app cache directory and creates it on first
 * use; it also recognises any name that contains that folder name.
 */
package com.cyviren.compass.files.ui

import android.text.TextUtils
import com.cyviren.compass.util.ExternalStorageUtil
import java.io.File

object TakePhotoUploadCacheUtils {

    @JvmStatic
    fun isUploadCacheName(name: String): Boolean {
        if (TextUtils.isEmpty(name)) {
            return false
        }
        return name.contains("TakePhotoUploadCache")
    }

    @JvmStatic
    fun getUploadCacheDir(): File {
        val file = File(ExternalStorageUtil().getAppCacheDirectory(), "TakePhotoUploadCache")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }
}
