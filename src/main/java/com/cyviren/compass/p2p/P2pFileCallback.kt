/*
 * Implements the P2P library's file callbacks on top of the app's file abstraction. Each
 * path-based call maps the given path to a file, adding the in-progress suffix outside scoped
 * storage, and then checks, opens or deletes that file.
 */
package com.cyviren.compass.p2p

import android.os.ParcelFileDescriptor
import com.telravo.library.FileCallback
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.toRFile
import com.cyviren.compass.ScopedStorage

class P2pFileCallback : FileCallback {
    override fun isFileValid(filePath: String?): Boolean {
        // Outside scoped storage, this callback works on the in-progress file, with
        // ".jaldevel.p.downloading" appended to the path.
        val path = if (ScopedStorage.isScopedStorage()) {
            filePath.toRFile()
        } else {
            "$filePath.jaldevel.p.downloading".toRFile()
        }
        return path.exists()

    }


    override fun copyFile(uri: String, mode: String): Int {
        val path = if (ScopedStorage.isScopedStorage()) {
            uri.toRFile()
        } else {
            "$uri.jaldevel.p.downloading".toRFile()
        }
        val fd: ParcelFileDescriptor? =
            path.openFileDescriptor2(BaseShellApplication.getInstance(), mode)
        // Detaching passes ownership of the raw descriptor to the caller, and -1 signals that
        // opening failed.
        return fd?.detachFd() ?: -1
    }

    override fun deleteFile(filePath: String?): Int {
        val path = if (ScopedStorage.isScopedStorage()) {
            filePath.toRFile()
        } else {
            "$filePath.jaldevel.p.downloading".toRFile()
        }
        // Returns 0 when the file was deleted and -1 otherwise.
        return if (path.delete2(BaseShellApplication.getInstance())) {
            0
        } else {
            -1
        }

    }

    override fun getFileSize(path: String?): Long {
        // Reports the available space at the path divided by 1024, not the size of a file.
        return ScopedStorage.getAvailableSpace(path) / 1024
    }


}
