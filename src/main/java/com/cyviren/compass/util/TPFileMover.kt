package com.cyviren.compass.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.base.settings.DownloadPathUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 将Uri指向的文件复制到本地，定义一个统一的方法
 */
class TPFileMover {

    /**
     * Failures opening or copying are logged and passed on to the caller, so a failed copy
     * is not taken for a successful one.
     */
    private fun copyUriToFile(context: Context, uri: Uri, targetFile: File) {
        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                writeStreamToFile(inputStream, targetFile)
            }
        } catch (t: Throwable) {
            e(t)
            throw t
        }
    }

    private fun writeStreamToFile(stream: InputStream, targetFile: File) {
        try {
            FileOutputStream(targetFile).use { targetFileStream ->
                val buffer = ByteArray(4 * 1024) // or other buffer size
                var read: Int
                // Copying ends when read returns -1 at end of stream.
                while (stream.read(buffer).also { read = it } > 0) {
                    targetFileStream.write(buffer, 0, read)
                }
                targetFileStream.flush()
            }
        } catch (t: Throwable) {
            e(t)
            throw t
        }
    }

    /**
     * Copy the content under DocumentUri to a local directory
     */
    private fun copyDocumentToLocal(context: Context, documentUri: Uri): String? {
        var resultPath: String? = null
        try {
            // A uri without a provider's name (a file:// uri) is named by its last path segment.
            val displayName = queryDisplayName(context, documentUri) ?: documentUri.lastPathSegment
            // only the last path segment of the provider's name is used, so the copy stays inside the directory
            val destFile = File(
                DownloadPathUtils.getPreviewDownloadDir() + File.separatorChar + displayName?.let { File(it).name }
            )
            // The path is set before copying starts and cleared again if the copy fails.
            resultPath = destFile.absolutePath
            copyUriToFile(context, documentUri, destFile)
        } catch (t: Throwable) {
            e(t)
            resultPath = null
        }

        return resultPath
    }

    private fun queryDisplayName(context: Context, documentUri: Uri): String? {
        var displayName: String? = null
        return try {
            // Only the first row's display name is read.
            val cursor = context.contentResolver.query(documentUri, null, null, null, null)

            cursor?.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                it.moveToFirst()
                displayName = it.getString(nameIndex)
                it.close()
            }
            displayName
        } catch (t: Throwable) {
            // a name that was already read is still returned
            displayName
        }
    }

    /**
     * The copy runs on the IO dispatcher and finish is called on the main thread. GlobalScope
     * means the work is not cancelled when the caller goes away.
     */
    fun moveTPDocumentAsync(context: Context, documentUri: Uri, finish: (String?) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                copyDocumentToLocal(context, documentUri)
            }
            finish(result)
        }
    }

}
