package com.cyviren.compass

import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.base.settings.DownloadPathUtils
import java.io.File

/**
 * The one-time move after the update to scoped storage: the files downloaded into the old
 * download directory move to the download directory used under scoped storage, keeping their
 * sub-folders. A file whose name is already taken there stays where it is.
 */
fun transferData() {
    val context = BaseShellApplication.getContext() ?: return
    val from = File(DownloadPathUtils.getDefaultDirectory(context))
    val to = File(DownloadPathUtils.getDownloadDirectory(context))
    if (from.absoluteFile == to.absoluteFile || !from.isDirectory) {
        return
    }
    from.walkTopDown().filter { it.isFile }.forEach { file ->
        val target = File(to, file.relativeTo(from).path)
        if (target.exists()) {
            return@forEach
        }
        target.parentFile?.mkdirs()
        if (!file.renameTo(target)) {
            runCatching {
                file.copyTo(target)
                file.delete()
            }
        }
    }
}
