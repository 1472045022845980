/*
 * Declares the common file contract that FileProviderRFile and MediaStoreRFile implement, covering
 * metadata queries, stream and descriptor access, and deletion. Members that need a Context take
 * it per call instead of holding one. The trailing default methods add other names that simply
 * forward to the core members, so an implementation only has to provide the core set.
 */
package com.jaldevel.drive.kernel.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.InputStream
import java.io.OutputStream

interface RFile {

    /**
     * 将数据复制到指定文件
     */
    fun copyTo(context: Context, newFile: RFile): Boolean

    /**
     * 删除文件
     */
    fun delete(context: Context): Boolean

    /**
     * 检查文件是否存在
     */
    fun exists(): Boolean

    /**
     * 获取文件的扩展名
     */
    fun extension(): String

    /**
     * 是否为目录
     */
    fun isDirectory(): Boolean

    /**
     * 是否为文件
     */
    fun isFile(): Boolean

    /**
     * 是否为图片
     */
    fun isImage(): Boolean

    /**
     * 是否为视频
     */
    fun isVideo(): Boolean

    /**
     * 获取文件的最后修改时间
     */
    fun lastModify(): Long

    /**
     * 获取文件的长度
     */
    fun length(): Long

    /**
     * 获取文件名
     */
    fun name(): String

    /**
     * 打开文件描述符
     */
    fun openFileDescriptor(context: Context, mode: String): ParcelFileDescriptor?

    /**
     * 打开输入流
     */
    fun openInputStream(context: Context): InputStream?

    /**
     * 打开输出流
     */
    fun outputStream(context: Context, mode: String = "w"): OutputStream?

    /**
     * 获取文件路径
     */
    fun path(): String?

    /**
     * 获取文件的URI
     */
    fun toUri(): Uri

    /**
     * 获取URI字符串
     */
    fun uriString(): String

    /**
     * 相对 [RFile] 获取子目录或文件
     */
    fun resolve(displayName: String): RFile?

    // The same members under the names that some callers use.
    fun isDirectory2(): Boolean = isDirectory()

    fun openInputStream2(context: Context): InputStream? = openInputStream(context)

    /**
     * Keeps the same default mode "w" as outputStream and passes it straight through.
     */
    fun openOutputStream2(context: Context, mode: String = "w"): OutputStream? = outputStream(context, mode)

    fun delete2(context: Context): Boolean = delete(context)

    /**
     * deleteFile and delete2 are both plain forwards to delete.
     */
    fun deleteFile(context: Context): Boolean = delete(context)

    fun openFileDescriptor2(context: Context, mode: String): ParcelFileDescriptor? =
        openFileDescriptor(context, mode)

    fun getLastModified(): Long = lastModify()

    fun getExtension(): String = extension()

    fun getUriString(): String = uriString()

    /**
     * Nullable like path(), though FileProviderRFile and MediaStoreRFile both return a non-null
     * string.
     */
    fun getPath(): String? = path()
}
