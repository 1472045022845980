/*
 * Declares the contract for a WhatsApp file manager: checking and requesting permission, opening a
 * directory, listing WhatsApp files as DocumentFile entries and resolving each to a File. Results
 * of the permission flow reach registered listeners.
 */
package com.jaldevel.drive.offlinedownload.whatsapp.manager

import android.content.Intent
import androidx.documentfile.provider.DocumentFile
import com.jaldevel.drive.offlinedownload.whatsapp.IWhatsFileManageListener
import java.io.File

interface IWhatsFileManager {
    fun hasPermission(): Boolean
    fun openDirectory()
    suspend fun resolveFile(file: DocumentFile): File?
    suspend fun listWhatsAppFiles(): List<DocumentFile>?
    fun addManageListener(listener: IWhatsFileManageListener)
    /**
     * Takes the activity result for the request made by openDirectory or requestPermission.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?)
    fun requestPermission()
}
