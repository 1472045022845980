/*
 * Lists media files from a fixed, dot-prefixed statuses folder under the primary external storage
 * root, and runs the storage-permission flow for that path. loadWhatsFileList reads the folder on
 * the IO dispatcher and wraps each kept file as a DocumentFile. Permission is checked and
 * requested through DriveContext, and the outcome comes back through onActivityResult, which
 * reports granted or denied to the listener from getListener.
 */
package com.cyviren.compass.offlinedownload.whatsapp.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.offlinedownload.whatsapp.d.MediaFileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.io.File

@Tag("BeforeQWhatsFileManager")
class BeforeQWhatsFileManager(activity: AppCompatActivity) :
    BaseWhatsFileManager(activity) {


    /**
     * Built on first use from the external storage root, so the path is only resolved when a
     * listing is first loaded.
     */
    private val statusPath by lazy {
         Environment.getExternalStorageDirectory().path + "/WhatsApp/Media/.Statuses/"
    }

    override suspend fun loadWhatsFileList(): List<DocumentFile> {

        val documentList = mutableListOf<DocumentFile>()
        val fileDir = File(statusPath)
        withContext(Dispatchers.IO) {
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // result empty; files for which MediaFileUtils.isIndexable is true are dropped.
            fileDir.listFiles()?.filterNot {
                MediaFileUtils.isIndexable(DocumentFile.fromFile(it))
            }?.forEach {
                documentList.add(DocumentFile.fromFile(it))
            }
        }

        return documentList
    }

    /**
     * A null answer from hasPermission counts as not granted.
     */
    override fun checkPermission() = DriveContext.hasPermission(
        activity,
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    ) == true

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Only request code 1000 with RESULT_OK and non-null data is handled; any other result is
        // ignored and the listener is not called.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && resultData != null) {
            val requestPermissionType =
                resultData.getIntExtra("key_request_permission_type", -1)
            val hasGranted =
                resultData.getBooleanExtra("key_all_permission_granted", false)
            // Reports true only for permission type 11 with the all-granted flag set; for example,
            // type 11 with the flag false, or a missing type (-1), reports false.
            if (requestPermissionType == 11 && hasGranted) {
                getListener()?.onGrantPermission(true)
            } else {
                getListener()?.onGrantPermission(false)
            }
            "before q 申请权限结果 $hasGranted".d()
        }
    }

    override fun requestPermission() {
        DriveContext.requestStoragePermissions(activity)
    }
}
