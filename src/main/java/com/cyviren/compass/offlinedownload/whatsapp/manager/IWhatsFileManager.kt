/*
 * Contract for status file managers: load files as DocumentFile, resolve one to a File, and run a
 * storage-permission flow whose result reaches the listener given to setListener.
 */
package com.cyviren.compass.offlinedownload.whatsapp.manager

import android.content.Intent
import androidx.documentfile.provider.DocumentFile
import com.cyviren.compass.offlinedownload.whatsapp.IWhatsFileManageListener
import java.io.File

/**
 * 接口：Whatsapp文件管理接口
 */
interface IWhatsFileManager {
    suspend fun loadWhatsFileList(): List<DocumentFile>?
    fun setListener(listener: IWhatsFileManageListener)
    /**
     * Implementations forward activity results here to finish the permission request.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?)
    /**
     * May return null when no File can be produced.
     */
    suspend fun getFileFromDocument(documentFile: DocumentFile): File?
    fun checkPermission(): Boolean
    fun requestPermission()
    fun release()
}
