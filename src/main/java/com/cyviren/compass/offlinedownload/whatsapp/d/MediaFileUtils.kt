/*
 * Decides whether a storage document should be skipped as non-media, and copies a single document
 * into a writable directory through the content resolver. copyFile checks the source and the
 * target, creates the new document and hands both to copyStream. copyStream opens both as streams,
 * copies in 1024-byte chunks and closes them whatever happens. Both copy methods block and are
 * marked for worker threads.
 */
package com.cyviren.compass.offlinedownload.whatsapp.d

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.documentfile.provider.DocumentFile
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.io.copyTo

/**
 * 媒体文件工具
 */
class MediaFileUtils {
    companion object {
        /**
         * 媒体文件筛选
         */
        @JvmStatic
        val imageMimeTypes: Set<String> =
            setOf("image/jpeg", "image/png", "image/gif", "image/bmp", "image/jp2", "image/webp")

        @JvmStatic
        val videoMimeTypes: Set<String> =
            setOf("video/mp4", "video/mpeg", "video/x-ms-wmv", "video/x-msvideo", "video/x-m4v")


        /**
         * Substrings matched against the file name: a name containing any of them makes
         * isIndexable return true whatever its MIME type.
         */
        private val noMediaMarkers: List<String> = listOf(".nomedia")

        /**
         * 仅当文件名不含.nomedia标记且类型为图片或视频时返回false
         */
        @JvmStatic
        fun isIndexable(file: DocumentFile?): Boolean {
            if (file == null) return true
            val name = file.name ?: return true
            // 名称含.nomedia标记时直接返回true
            if (noMediaMarkers.any { name.contains(it) }) return true
            val type = file.type
            // Example: "a.jpg" with type "image/jpeg" gives false, while the same name with
            // "text/plain" or a null type falls through to true.
            if (type != null && (type in imageMimeTypes || type in videoMimeTypes)) return false
            return true
        }


        @JvmStatic
        @WorkerThread
        fun copyFile(
            context: Context, sourceFile: DocumentFile, targetFile: DocumentFile
        ) {
            // skip if file does not exist
            if (!sourceFile.exists()) return

            // 只能拷贝文件，不能为目录
            if (!sourceFile.isFile) return

            // 目标目录必须存在，并可写
            if (!targetFile.canWrite() || !targetFile.isDirectory) {
                return
            }
            // A source without a name is saved under the current time in milliseconds as a decimal
            // string.
            val name = sourceFile.name ?: System.currentTimeMillis().toString()


            // When createFile returns null, nothing is copied and the method returns without
            // signalling it.
            targetFile.createFile("*/*", name)?.let {
                copyStream(
                    context, sourceFile, it
                )
            }
        }


        @WorkerThread
        private fun copyStream(
            context: Context, sourceFile: DocumentFile, targetFile: DocumentFile
        ): Boolean {
            var inSteam: InputStream? = null
            var outStream: OutputStream? = null

            // Returns false only when an IOException is thrown. Each close runs in its own
            // runCatching, so a failing input close still lets the output close.
            return try {
                inSteam = context.contentResolver.openInputStream(sourceFile.uri)
                outStream = context.contentResolver.openOutputStream(targetFile.uri)

                // 拷贝文件
                if (inSteam != null && outStream != null) {
                    inSteam.copyTo(outStream, 1024)
                }

                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } finally {
                runCatching { inSteam?.close() }
                runCatching { outStream?.close() }
            }

        }
    }
}
