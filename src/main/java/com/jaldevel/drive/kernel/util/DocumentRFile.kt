/*
 * Implements RFile over a storage-framework document, keeping both the original uri string and a
 * DocumentFile wrapper for it. Metadata such as name, size, type, directory flag and modification
 * time comes from the DocumentFile, while streams and descriptors are opened through the
 * ContentResolver on the parsed uri string. When the resolver throws, stream opening falls back to
 * a descriptor from openFileDescriptor2 wrapped in an auto-closing stream. Renaming through
 * resolve and a filesystem path are not available here, so both return null.
 */
package com.jaldevel.drive.kernel.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.torsavio.kotlin.extension.e
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class DocumentRFile(private val uri: String, private val documentFile: DocumentFile) : RFile {

    override fun name(): String {
        // A document without a display name yields "" rather than null.
        return documentFile.name ?: ""
    }

    override fun exists(): Boolean {
        return documentFile.exists()
    }

    override fun isDirectory(): Boolean {
        return documentFile.isDirectory
    }

    fun getMimeType(): String {
        return documentFile.type ?: ""
    }

    override fun length(): Long {
        return documentFile.length()
    }

    override fun toUri(): Uri {
        return Uri.parse(uri)
    }

    override fun openInputStream(context: Context): InputStream? {
        return try {
            // If the resolver cannot open the stream, this falls back to a descriptor opened in read
            // mode and returns null when that fails too.
            context.contentResolver.openInputStream(Uri.parse(uri))
        } catch (e: Exception) {
            e.e()
            val fileDescriptor =
                openFileDescriptor2(context, "r") ?: return null
            ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor)
        }
    }

    override fun outputStream(context: Context, mode: String): OutputStream? {
        return try {
            // The mode string, such as "w" or "wa", goes straight to the resolver; on failure the
            // same mode is used for the descriptor fallback, and AutoCloseOutputStream closes that
            // descriptor when the stream is closed.
            context.contentResolver.openOutputStream(Uri.parse(uri), mode)
        } catch (e: Exception) {
            e.e()
            val fileDescriptor =
                openFileDescriptor2(context, mode) ?: return null
            ParcelFileDescriptor.AutoCloseOutputStream(fileDescriptor)
        }
    }

    override fun resolve(displayName: String): RFile? {
        return null
    }

    override fun path(): String? {
        return null
    }

    override fun delete(context: Context): Boolean {
        return documentFile.delete()
    }

    override fun uriString(): String {
        return uri
    }

    override fun isFile(): Boolean {
        // Anything isDirectory2 does not report as a directory counts as a file.
        return !isDirectory2()
    }

    override fun copyTo(context: Context, newFile: RFile): Boolean {
        val inputStream =
            openInputStream2(context) ?: return false
        val outputStream =
            newFile.openOutputStream2(context) ?: run {
                // The already opened input is closed here because copyStream never receives it on
                // this path.
                inputStream.close()
                return false
            }
        return PathUtils.copyStream(inputStream, outputStream)
    }

    override fun lastModify(): Long {
        return documentFile.lastModified()
    }

    override fun isImage(): Boolean {
        // The prefix test ignores case, so "image/png" matches; an unknown type becomes "" and
        // matches neither images nor videos.
        return getMimeType().startsWith("image", true)
    }

    override fun isVideo(): Boolean {
        return getMimeType().startsWith("video", true)
    }

    override fun extension(): String {
        val displayName = name()
        // The display name is tried first; only when it gives no extension is the MIME type
        // mapped, e.g. "image/png" gives "png", returned as ".png".
        val extension = PathUtils.extensionOf(displayName)
        if (!extension.isNullOrEmpty()) {
            return extension
        }
        val map = MimeTypeMap.getSingleton()
        map.getExtensionFromMimeType(getMimeType())?.let {
            // A blank mapping or no mapping at all both give "".
            if (it.isBlank()) {
                return ""
            }
            return ".$it"
        }
        return ""
    }

    override fun openFileDescriptor(context: Context, mode: String): ParcelFileDescriptor? {
        return try {
            context.contentResolver.openFileDescriptor(Uri.parse(uri), mode)
        } catch (e: Exception) {
            // Any failure to open the descriptor is logged and reported as null.
            e.e()
            null
        }
    }
}
