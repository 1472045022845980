/*
 * Base class for the file managers that holds the activity, an optional listener and a lazily
 * created local "StatusFile" directory. getFileFromDocument copies a DocumentFile into that
 * directory on the IO dispatcher, and release clears the listener.
 */
package com.cyviren.compass.offlinedownload.whatsapp.manager

import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import com.cyviren.compass.offlinedownload.whatsapp.IWhatsFileManageListener
import com.cyviren.compass.offlinedownload.whatsapp.d.MediaFileUtils
import com.cyviren.compass.util.ExternalStorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

abstract class BaseWhatsFileManager(protected val activity: AppCompatActivity) :
    IWhatsFileManager {

    private var listener: IWhatsFileManageListener? = null
    /**
     * The directory is resolved once, on first use; if getExternalSubDirectory returns null, no
     * copy is made and null is returned. mkdir creates only the last path level.
     */
    protected val localFileDir by lazy {
        ExternalStorageUtil().getExternalSubDirectory("StatusFile")?.also {
            if (it.exists() == false) {
                it.mkdir()
            }
        }
    }

    override fun release() {
        this.listener = null
    }

    override fun setListener(listener: IWhatsFileManageListener) {
        this.listener = listener
    }

    /**
     * After release this returns null, so the subclasses' ?. calls do nothing.
     */
    protected fun getListener(): IWhatsFileManageListener? = listener

    /**
     * For example, with directory /x/StatusFile and a file named a.jpg, this returns
     * /x/StatusFile/a.jpg; a null name puts "null" in the path.
     */
    override suspend fun getFileFromDocument(file: DocumentFile): File? {
        return withContext(Dispatchers.IO) {
            localFileDir?.let {
                // The target directory is wrapped as a file-backed DocumentFile for
                // MediaFileUtils.copyFile.
                MediaFileUtils.copyFile(activity, file, DocumentFile.fromFile(it))
            }
            // The path is built from file.name whether or not the copy succeeded; existence is not
            // checked here.
            localFileDir?.let { File("${it.absolutePath}/${file.name}") }
        }
    }
}
