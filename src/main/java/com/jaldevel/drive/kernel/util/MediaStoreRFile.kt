/*
 * Wraps a MediaStore content URI as an RFile by resolving its DATA column to a java.io.File once,
 * on first use, and answering metadata questions from that file on disk. Contents are still read,
 * written and deleted through the ContentResolver by URI, so metadata and streams take different
 * routes. When the lookup fails in any way the file becomes File(""), for which exists() is false
 * and length and lastModify are 0.
 */
package com.jaldevel.drive.kernel.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.file.getMimeType
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class MediaStoreRFile(private val uri: String) : RFile {

    /**
     * Only the first row's DATA value is used; a failed query, an empty cursor, a missing column,
     * a read error or a null value all lead to File("").
     */
    private val file: File by lazy {
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = try {
            BaseShellApplication.getInstance().contentResolver.query(Uri.parse(uri), projection, null, null, null)
        } catch (e: Exception) {
            e(e)
            null
        }
        cursor?.use {
            if (it.moveToNext()) {
                it.getColumnIndex(MediaStore.MediaColumns.DATA).run {
                    val path = if (this < 0) {
                        null
                    } else {
                        try {
                            it.getString(this)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    File(path ?: "")
                }
            } else {
                null
            }
        } ?: File("")
    }

    override fun copyTo(context: Context, newFile: RFile): Boolean {
        val inputStream = openInputStream(context) ?: return false
        // runCatching keeps an exception from close() from escaping before false is returned.
        val outputStream = newFile.outputStream(context) ?: run {
            runCatching { inputStream.close() }
            return false
        }
        return PathUtils.copyStream(
            inputStream,
            outputStream
        )
    }

    override fun delete(context: Context): Boolean =
        try {
            BaseShellApplication.getInstance().contentResolver.delete(toUri(), null, null) > 0
        } catch (e: Exception) {
            e(e)
            false
        }

    override fun exists(): Boolean = file.exists()

    override fun extension(): String = PathUtils.getFileExtension(file.path) ?: ""

    override fun isDirectory(): Boolean = file.isDirectory

    override fun isFile(): Boolean = !isDirectory()

    override fun isImage(): Boolean = getMimeType().startsWith("image", true)

    override fun isVideo(): Boolean = getMimeType().startsWith("video", true)

    override fun lastModify(): Long = file.lastModified()

    override fun length(): Long = file.length()

    override fun name(): String = file.name

    override fun openFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? =
        try {
            context.contentResolver.openFileDescriptor(Uri.parse(uri), mode)
        } catch (e: Exception) {
            e(e)
            null
        }

    /**
     * No descriptor fallback is tried here; any exception gives null.
     */
    override fun openInputStream(context: Context): InputStream? =
        try {
            context.contentResolver.openInputStream(Uri.parse(uri))
        } catch (e: Exception) {
            e(e)
            null
        }

    override fun outputStream(context: Context, mode: String): OutputStream? =
        try {
            context.contentResolver.openOutputStream(Uri.parse(uri), mode)
        } catch (e: Exception) {
            e(e)
            null
        }

    override fun path(): String = file.absolutePath

    override fun toUri(): Uri = Uri.parse(uri)

    override fun uriString(): String = uri

    /**
     * Derived from the resolved file by the library extension, empty when that yields null.
     */
    fun getMimeType(): String =
        file.getMimeType() ?: ""

    override fun resolve(displayName: String): RFile? {
        // Returns this object whatever displayName is given.
        return this
    }
}
