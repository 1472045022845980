/*
 * Two nested runCatching blocks give layered fallbacks: StorageManager failures fall back to
 * usableSpace, and only a failure while reading usableSpace reaches the outer 0.
 */
package com.jaldevel.drive.sniffer.util

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import java.io.File

/**
 * 查询文件所在存储的可用空间（字节）。
 *
 * - API 26+ 通过 [StorageManager.getAllocatableBytes] 取可安全分配空间；
 * - 低于 API 26，API 不可用，退化为 [File.getUsableSpace]；
 * - 查询出错也退化为 [File.getUsableSpace]，整体出错时返回 0。
 */
object StorageSpace {

    /**
     * @param context 用于解析系统 [StorageManager]
     * @param filesDir 定位存储设备的任意路径
     */
    fun getAvailableSpace(context: Context, filesDir: File): Long {
        return runCatching {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                filesDir.usableSpace
            } else {
                val storageManager = ContextCompat
                    .getSystemService(context, StorageManager::class.java)
                // If the service is null, the elvis falls back to usableSpace.
                storageManager?.let {
                    // The argument to getOrDefault is evaluated first, so usableSpace is read even
                    // on success, and if it throws, the outer block returns 0.
                    runCatching { it.getAllocatableBytes(it.getUuidForPath(filesDir)) }
                        .getOrDefault(filesDir.usableSpace)
                } ?: filesDir.usableSpace
            }
        }.getOrElse { 0L }
    }
}
