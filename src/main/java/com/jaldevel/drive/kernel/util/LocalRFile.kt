/*
 * Implements RFile over a java.io.File, keeping the string it was built from for uriString while
 * toUri builds a file Uri from the File itself. Streams and descriptors open directly on the file,
 * and a FileNotFoundException is logged and turned into null. resolve renames the file within its
 * own parent directory and returns a new RFile for the new path. The constructor is internal, and
 * a shared empty instance stands for inputs that name no file.
 */
package com.jaldevel.drive.kernel.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.util.file.getMimeType
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * 用于定位本地文件
 */
class LocalRFile internal constructor(private val localUrl: String, private val file: File) : RFile {

    companion object {
        /**
         * One shared instance with an empty path, handed out by toRFile for null or blank input.
         */
        private val EMPTY = LocalRFile("", File(""))
        fun getEmpty(): LocalRFile = EMPTY
        fun empty(): LocalRFile = EMPTY
    }


    override fun name(): String {
        return file.name ?: ""
    }

    override fun exists(): Boolean {
        return file.exists()
    }

    override fun isDirectory(): Boolean {
        return file.isDirectory
    }

    fun getMimeType(): String {
        return file.getMimeType() ?: ""
    }

    override fun length(): Long {
        return file.length()
    }

    override fun toUri(): Uri {
        return Uri.fromFile(file)
    }

    override fun openInputStream(context: Context): InputStream? {
        return try {
            FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.e()
            null
        }
    }

    /**
     * FileOutputStream(file) opens for overwrite, truncating the file, whatever the mode argument
     * says.
     */
    override fun outputStream(context: Context, mode: String): OutputStream? {
        return try {
            FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.e()
            null
        }
    }

    override fun resolve(displayName: String): RFile? {
        // The new name is placed in the same parent, e.g. "/sdcard/a/x.txt" with "y.txt" gives
        // "/sdcard/a/y.txt"; with no parent the result is the separator followed by the name.
        val newFilePath = "${file.parentFile?.path ?: ""}${File.separator}$displayName"
        // This instance keeps pointing at the old path after a successful rename; callers must use
        // the returned RFile.
        return if (PathUtils.renameFile(file.path, newFilePath)) {
            newFilePath.toRFile()
        } else null
    }

    override fun path(): String {
        return file.path
    }

    override fun delete(context: Context): Boolean {
        return file.delete()
    }

    override fun uriString(): String {
        // Returns the construction string, which may be a file uri or a plain path, unlike path().
        return localUrl
    }

    override fun isFile(): Boolean {
        return !isDirectory2()
    }

    override fun copyTo(context: Context, newFile: RFile): Boolean {
        val inputStream = openInputStream2(context) ?: return false
        val outputStream = newFile.openOutputStream2(context) ?: run {
            inputStream.close()
            return false
        }
        return PathUtils.copyStream(inputStream, outputStream)
    }

    override fun lastModify(): Long {
        return file.lastModified()
    }

    override fun isImage(): Boolean {
        return getMimeType().startsWith("image", true)
    }

    override fun isVideo(): Boolean {
        return getMimeType().startsWith("video", true)
    }

    override fun extension(): String {
        // The extension comes from the path alone, with no MIME-type fallback.
        return PathUtils.extensionOf(file.path).orEmpty()
    }

    override fun openFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? {
        return try {
            // parseMode turns strings like "r", "w" or "rw" into open flags; only
            // FileNotFoundException is converted to null here.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
        } catch (e: FileNotFoundException) {
            e.e()
            null
        }
    }

}
