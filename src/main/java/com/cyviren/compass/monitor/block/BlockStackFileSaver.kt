/*
 * Writes the text of a BlockInfo to a file in the app cache directory and returns that file's
 * path, creating any missing parent directories first.
 */
package com.cyviren.compass.monitor.block

import android.content.Context
import com.github.moduth.blockcanary.internal.BlockInfo
import com.cyviren.compass.util.ExternalStorageUtil
import java.io.File
import java.io.FileOutputStream

fun saveBlockInfoToFile(context: Context, blockInfo: BlockInfo): String? {

    // 1、获取卡顿信息内容
    val blockString = blockInfo.toString()

    // 2、查找使用栈
    val AppStack = blockInfo.findAppStackLine(context.applicationContext)
    // The name joins versionName, timeStart and the first "com." stack line; that last part
    // becomes the text "null" when no line is found.
    val findAppFileName =
        "Android_" + blockInfo.versionName + "_" + blockInfo.timeStart + "_" + AppStack + ".txt"

    // 4、写入到本地文件
    val file = File(ExternalStorageUtil().getAppCacheDirectory(), findAppFileName)

    val parentFile = file.parentFile
    if (null != parentFile && !parentFile.exists()) {
        parentFile.mkdirs()
    }
    if (!file.exists()) {
        file.createNewFile()
    }
    // Opening without append truncates, so an existing file with the same name is overwritten, and
    // use closes the stream.
    val fos = FileOutputStream(file);
    fos.use {
        it.write(blockString.toByteArray())
        it.flush()
    }
    return file.path
}
