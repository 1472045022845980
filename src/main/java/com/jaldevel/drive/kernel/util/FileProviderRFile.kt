/*
 * Wraps a content URI string as an RFile, reading its metadata from one ContentResolver query and
 * its contents through ContentResolver streams and descriptors. The query runs the first time meta
 * is read and its result is kept for the life of the object, so exists, length, lastModify and
 * name all report that one snapshot. Stream openers retry through openFileDescriptor when the
 * direct resolver call throws. Type checks and extension fallback rely on a MIME type guessed from
 * name().
 */
package com.jaldevel.drive.kernel.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.base.util.system.MimeTypeHelper
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.e
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class FileProviderRFile(private val uri: String) : RFile {

    /**
     * Null when the query throws, returns no cursor, or the cursor has no rows, and exists()
     * reports exactly that. Only the first row is read, and each column falls back on its own
     * instead of failing the whole record.
     */
    private val meta: Meta? by lazy {
        val projection = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED
        )
        val cursor = try {
            BaseShellApplication.getInstance().contentResolver.query(Uri.parse(uri), projection, null, null, null)
        } catch (e: Exception) {
            e(e)
            null
        }
        cursor?.use {
            if (it.moveToNext()) {
                Meta(
                    path = it.getColumnIndex(MediaStore.MediaColumns.DATA).run {
                        if (this < 0) {
                            null
                        } else {
                            try {
                                it.getString(this)
                            } catch (e: Exception) {
                                null
                            }
                        }
                    } ?: uri,
                    name = PathUtils.getFileName(uri).run {
                        val nameIndex = it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        val displayName = if (nameIndex < 0) {
                            null
                        } else {
                            try {
                                it.getString(nameIndex)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        displayName ?: this
                    },
                    size = it.getColumnIndex(MediaStore.MediaColumns.SIZE).run {
                        if (this < 0) {
                            null
                        } else {
                            try {
                                // An empty or non-numeric SIZE string ends as null, because the
                                // catch below takes toLong's NumberFormatException, and the size
                                // then becomes 0.
                                it.getString(this)?.takeIf { value -> value.isNotEmpty() }?.toLong()
                            } catch (e: Exception) {
                                null
                            }
                        }
                    } ?: 0,
                    lastModified = it.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED).run {
                        if (this < 0) {
                            null
                        } else {
                            try {
                                // DATE_MODIFIED is read as seconds and scaled to milliseconds,
                                // e.g. "120" becomes 120000; empty or unparsable values give 0.
                                it.getString(this)?.takeIf { value -> value.isNotEmpty() }?.toLong()?.times(1000L)
                            } catch (e: Exception) {
                                null
                            }
                        }
                    } ?: 0L
                )
            } else {
                null
            }
        }
    }

    override fun copyTo(context: Context, newFile: RFile): Boolean {
        val inputStream = openInputStream(context) ?: return false
        // Closes the already opened input before returning false, so it is not left open when no
        // output stream can be had.
        val outputStream = newFile.outputStream(context) ?: return false.also { inputStream.close() }
        return PathUtils.copyStream(
            inputStream,
            outputStream
        )
    }

    override fun delete(context: Context): Boolean =
        try {
            // Uses the application's resolver, not the given context, and returns true only if at
            // least one row was removed; the cached meta stays as it was.
            BaseShellApplication.getInstance().contentResolver.delete(toUri(), null, null) > 0
        } catch (e: Exception) {
            e(e)
            false
        }

    override fun exists(): Boolean = meta != null

    override fun extension(): String {
        val ext = PathUtils.getFileExtension(name())
        // With no extension in the name, one is taken from the MIME type with a leading dot added,
        // e.g. "jpg" from MimeTypeMap becomes ".jpg"; an unknown or blank mapping gives "".
        return if (ext.isNullOrEmpty()) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType())?.takeIf { it.isNotBlank() }
            ?.run { ".$this" } ?: ""
        } else {
            ext
        }
    }

    override fun isDirectory(): Boolean {
        // Decided from the URI string alone, without a query: when PathUtils finds no extension
        // there, the URI counts as a directory, and isFile() is the negation.
        val extension = PathUtils.getFileExtension(uri)
        return extension.isNullOrBlank()
    }

    override fun isFile(): Boolean = !isDirectory()

    override fun isImage(): Boolean = getMimeType().startsWith("image", true)

    override fun isVideo(): Boolean = getMimeType().startsWith("video", true)

    override fun lastModify(): Long = meta?.lastModified ?: 0

    override fun length(): Long = meta?.size ?: 0

    override fun name(): String = meta?.name ?: PathUtils.getFileName(uri) ?: ""

    override fun openFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? =
        try {
            context.contentResolver.openFileDescriptor(Uri.parse(uri), mode)
        } catch (e: Exception) {
            e(e)
            null
        }

    override fun openInputStream(context: Context): InputStream? =
        try {
            context.contentResolver.openInputStream(Uri.parse(uri))
        } catch (e: Exception) {
            e(e)
            // If the stream cannot be opened, this retries through a descriptor opened in "r"
            // mode. It returns null when that fails too.
            openFileDescriptor(context, "r")?.let {
                ParcelFileDescriptor.AutoCloseInputStream(it)
            }
        }

    override fun outputStream(context: Context, mode: String): OutputStream? =
        try {
            // Retries through a descriptor opened with the same mode, wrapped so that closing the
            // stream also closes the descriptor; null if that fails too.
            context.contentResolver.openOutputStream(Uri.parse(uri), mode)
        } catch (e: Exception) {
            e(e)
            openFileDescriptor(context, mode)?.let {
                ParcelFileDescriptor.AutoCloseOutputStream(it)
            }
        }

    /**
     * Returns the URI string, not the DATA path held in meta.
     */
    override fun path(): String = uri

    override fun toUri(): Uri = Uri.parse(uri)

    override fun uriString(): String = uri

    /**
     * Guessed from name() by MimeTypeHelper and empty when unknown; isImage and isVideo compare
     * its prefix case-insensitively.
     */
    fun getMimeType(): String =
        MimeTypeHelper().getMimeType(name()) ?: ""

    override fun resolve(displayName: String): RFile? {
        // Always null, whatever displayName is given.
        return null
    }

    private data class Meta(
        val path: String,
        val name: String,
        val size: Long,
        val lastModified: Long
    )
}
