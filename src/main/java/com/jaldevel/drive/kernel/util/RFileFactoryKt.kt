/*
 * Classifies resource strings and turns them into the matching RFile implementation. toRFile
 * checks in order: null or blank gives the empty LocalRFile, a leading separator gives a local
 * path, a "file" prefix gives the path of that Uri, a document Uri gives DocumentRFile, a "media"
 * authority gives MediaStoreRFile, and anything else becomes FileProviderRFile.
 */
@file:JvmName("RFileFactoryKt")

package com.jaldevel.drive.kernel.util

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.jaldevel.drive.kernel.BaseShellApplication
import java.io.File

/**
 * 判断资源路径是否为绝对路径
 */
fun isAbsolutePath(uri: String?): Boolean {
    uri ?: return false
    if (uri.isBlank()) return false
    if (uri.startsWith(File.separator)) return true
    return false
}

/**
 * 判断资源路径是否为相对路径
 */
fun isRelativePath(uri: String?): Boolean {
    uri ?: return false
    if (uri.isBlank()) return false
    if (uri.startsWith(File.separator)) return false
    return true
}

fun String?.toRFile(): RFile {
    this ?: return LocalRFile.getEmpty()
    if (this.isBlank()) return LocalRFile.getEmpty()
    // 如果是绝对路径
    if (startsWith(File.separator)) {
        return LocalRFile(this, File(this))
    }
    // 如果是 file://
    if (startsWith("file")) {
        return LocalRFile(this, File(Uri.parse(this).path ?: ""))
    }
    // 如果是相对路径那么就需要提供 [DocumentFile]
    val filePath = Uri.parse(this) ?: return LocalRFile.getEmpty()
    // The document check runs before the "media" check, so a document Uri never reaches
    // MediaStoreRFile.
    filePath.authority.let { authority ->
        if (authority != null && DocumentFile.isDocumentUri(BaseShellApplication.getInstance(), filePath)) {
            // If fromSingleUri yields null, the empty LocalRFile is returned instead.
            return DocumentRFile(
                this, DocumentFile.fromSingleUri(BaseShellApplication.getInstance(), filePath) ?: return LocalRFile.getEmpty()
            )
        }
        if ("media".equals(filePath.authority, true)) {
            return MediaStoreRFile(this)
        }
        return FileProviderRFile(this)
    }
}
