/*
 * Picks the file manager by API level and returns either implementation as IWhatsFileManager.
 */
package com.cyviren.compass.offlinedownload.whatsapp

import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.cyviren.compass.offlinedownload.whatsapp.manager.AfterQWhatsFileManager
import com.cyviren.compass.offlinedownload.whatsapp.manager.BeforeQWhatsFileManager
import com.cyviren.compass.offlinedownload.whatsapp.manager.IWhatsFileManager

object WhatsFileManagerFactory {
    fun createFileManager(activity: AppCompatActivity): IWhatsFileManager {
        // The test is <=, so Android 10 (API 29) itself gets BeforeQWhatsFileManager, and only API
        // 30 and up get AfterQWhatsFileManager.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            BeforeQWhatsFileManager(activity)
        } else {
            AfterQWhatsFileManager(activity)
        }
    }
}
