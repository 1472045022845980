/*
 * Reads a media document's duration in milliseconds by opening its URI read-only through the
 * content resolver, passing the descriptor to MediaMetadataRetriever and parsing the duration
 * metadata. Any exception yields 0, and the descriptor and retriever are closed in finally on
 * every path.
 */
package com.cyviren.compass.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import androidx.annotation.WorkerThread
import androidx.documentfile.provider.DocumentFile

/**
 * 媒体时长读取器
 */
object MediaDurationReader {

    /**
     * 读取媒体时长
     *
     * @param context 上下文
     * @param documentFile 文档文件
     * @return 媒体时长（毫秒），读取失败返回0
     */
    @JvmStatic
    @WorkerThread
    fun readDuration(context: Context, documentFile: DocumentFile): Long {
        val retriever = MediaMetadataRetriever()
        var duration: Long = 0L
        var fd: ParcelFileDescriptor? = null
        try {
            // 打开文件描述符
            fd = context.contentResolver.openFileDescriptor(documentFile.uri, "r")
            retriever.setDataSource(fd?.fileDescriptor)
            // 获取时长
            val duractionStr =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            if (duractionStr != null) {
                // toLong throws on a non-integer value such as "12.5", and the catch then returns
                // 0.
                duration = duractionStr.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return duration
        } finally {
            // Each close is wrapped on its own, so a failure closing the descriptor still lets the
            // retriever be released.
            runCatching {
                fd?.close()
            }
            runCatching {
                retriever.release()
            }
        }

        return duration
    }
}
