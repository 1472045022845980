/*
 * Decides where a download lives and checks its size, free space and existence, choosing between
 * MediaStore entries and plain file paths. isScopedStorage is true only above API 29. The
 * recurring test isScopedStorage() && !isScopedStorage means the device is scoped but the caller's
 * flag is false; in that case destinationPath is used instead of file. On scoped devices the
 * resolve methods look up same-name Downloads entries, rename clashing ones with a backup_ prefix,
 * and insert a new entry whose content URI string becomes the path. Otherwise they join the
 * default download directory with the item's name.
 */
@file:JvmName("ScopedStorage")

package com.cyviren.compass

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.jaldevel.drive.cloudfile.base.IDownloadable
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider
import com.jaldevel.drive.kernel.system.device.storage.DeviceStorage
import com.jaldevel.drive.kernel.util.RFile
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.transfer.task.DownloadedUriHelper
import java.io.File
import java.io.IOException
import java.net.URLConnection

/** Downloads under scoped storage (MediaStore) or into plain files; the callers name it as one object. */
object ScopedStorage {

@JvmStatic
fun getFileLength(file: RFile?, destinationPath: RFile, isScopedStorage: Boolean): Long {
    // On a scoped device with a false flag this measures destinationPath; otherwise it measures
    // file, and a null file gives 0.
    return if (isScopedStorage() && !isScopedStorage) destinationPath.length() else file?.length() ?: 0L
}

/**
 * 空间不足返回false
 */
@JvmStatic
fun hasEnoughSpace(length: Long, onChoosePathListener: String?, isScopedStorage: Boolean): Boolean {
    // The same condition as getFileLength: that case checks the public Downloads folder, and every
    // other case checks the SD card or the default path that DeviceStorage reports.
    return if (isScopedStorage() && !isScopedStorage) {
        CacheDirProvider.hasEnoughSpace(
            length,
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).absolutePath
        )
    } else {
        val deviceStorage: DeviceStorage = DeviceStorage.getInstance(BaseApplication.getInstance2())
        if (deviceStorage.isSdCardPath(onChoosePathListener))
            CacheDirProvider.hasEnoughSpace(length, deviceStorage.getSdCardPath())
        else
            CacheDirProvider.hasEnoughSpace(length, deviceStorage.getDefaultPath())
    }
}

/**
 * 可用空间
 */
@JvmStatic
fun getAvailableSpace(onChoosePathListener: String?): Long {
    // Unlike hasEnoughSpace, this tests only the device level, so every scoped device reports the
    // free space of the public Downloads folder.
    return if (isScopedStorage()) {
        CacheDirProvider.getAvailableSize(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ).absolutePath
        )
    } else {
        val deviceStorage: DeviceStorage = DeviceStorage.getInstance(BaseApplication.getInstance2())
        if (deviceStorage.isSdCardPath(onChoosePathListener))
            CacheDirProvider.getAvailableSize(deviceStorage.getSdCardPath())
        else
            CacheDirProvider.getAvailableSize(deviceStorage.getDefaultPath())
    }
}


/**
 * 删除file下载文件
 */
@JvmStatic
fun applyAppContext(file: RFile?, destinationPath: RFile, isScopedStorage: Boolean) {
    // Uses the same branch as getFileLength. In that case the destination is deleted; otherwise
    // file is deleted, and a null file means nothing is deleted.
    if (isScopedStorage() && !isScopedStorage) {
        destinationPath.delete2(BaseApplication.getInstance2())
    } else {
        file?.delete2(BaseApplication.getInstance2())
    }
}


/**
 * 判断文件是否存在
 */
@JvmStatic
fun fileExists(file: RFile?, destinationPath: RFile, isScopedStorage: Boolean): Boolean {
    return when {
        // A non-scoped device, or a scoped one with a true flag, looks up destinationPath's name
        // inside file. A scoped device with a false flag or a null file looks it up inside
        // destinationPath itself. A non-scoped device with a null file gives false.
        !(isScopedStorage() && !isScopedStorage) && file != null -> file.resolve(destinationPath.name()) != null
        isScopedStorage() -> destinationPath.resolve(destinationPath.name()) != null
        else -> false
    }
}

@Throws(IOException::class)
@JvmStatic
fun ensureFileExists(file: RFile?, isScopedStorage: Boolean) {
    // 非scoped storage，直接在file目录中创建文件
    if (isScopedStorage() && !isScopedStorage) {
        return
    }

    val localFile = File(file?.getUriString() ?: "")
    val parentFolder = localFile.parentFile
    if (parentFolder != null && !parentFolder.exists()) {
        parentFolder.mkdirs()
    }
    if (!localFile.exists()) {
        localFile.createNewFile()
    }
}

@JvmStatic
fun insertImageUri(fileName: String, relativeDir: String?): Uri? {
    val values = ContentValues()
    val mimeType = URLConnection.guessContentTypeFromName(fileName)

    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)

    // RELATIVE_PATH is a MediaStore column only from API 29 up, so it is set only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(
            MediaStore.Images.Media.RELATIVE_PATH, dcimRelativePath(relativeDir)
        )
    }

    val uri = try {
        BaseApplication.getInstance2().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    } catch (e: Exception) {
        null
    }
    "$values, uri: ${uri}"
    return uri
}

/**
 * 获取下载Path
 */
@JvmStatic
fun resolveDownloadPath(context: Context, item: IDownloadable, bduss: String): String {
    val isScopedStorage = isScopedStorage()
    if (isScopedStorage) {
        // A path already recorded for this item's filePath and bduss is returned as is, and no new
        // MediaStore entry is made.
        val downloadPath = DownloadedUriHelper.findDownloadedPath(item.filePath, bduss)

        if (downloadPath != null) {
            return downloadPath
        } else {
            val fileName = item.getFileName()
            // Otherwise every same-name entry in the parent folder under Downloads is renamed with
            // the backup_ prefix before a fresh entry is inserted.
            val uriList = queryExistingUris(fileName, item.parent?.filePath)
            uriList.forEach {
                renameBackupUri(it, item.getFileName())
            }
        }
        return insertDownloadUri(item.getFileName(), item.parent?.filePath)
    }

    val downloadPath = DownloadPathUtils.getDefaultDirectory(context)

    // A filePath starting with / is appended whole; any other filePath falls back to "/" plus the
    // file name, e.g. directory /sdcard/D and name a.txt give /sdcard/D/a.txt.
    val filePath = if (item.filePath.startsWith("/")) {
        item.filePath
    } else {
        "/" + item.getFileName()
    }
    return downloadPath + filePath
}

@JvmStatic
fun resolveDefaultPath(context: Context, item: IDownloadable, bduss: String): String {
    return resolvePath(context, item, bduss, "/")
}

@JvmStatic
fun resolvePath(
    context: Context,
    item: IDownloadable,
    bduss: String,
    parentPath: String
): String {
    if (isScopedStorage()) {
        val uriList = queryExistingUris(item.getFileName(), parentPath)

        // Unlike resolveDownloadPath, this looks for a recorded download only among the URIs just
        // found. Renaming happens only when there are matches but none of them is recorded.
        val downPath = DownloadedUriHelper.findDownloadedUri(uriList, bduss)
        // 同名但版本信息不同，重命名已有文件
        if (uriList.isNotEmpty() && downPath.isNullOrEmpty()) {
            uriList.forEach {
                renameBackupUri(it, item.getFileName())
            }

        } else {
            if (!downPath.isNullOrEmpty()) {
                return downPath
            }
        }
        return insertDownloadUri(item.getFileName(), parentPath)
    }

    val downloadPath = DownloadPathUtils.getDefaultDirectory(context)

    // A null name adds nothing, and a name without a leading / gets one, e.g. parentPath /docs and
    // name a.txt give the directory plus /docs/a.txt.
    val filePath = if (item.getFileName() == null) {
        ""
    } else if (item.getFileName().startsWith("/")) {
        item.getFileName()
    } else {
        "/" + item.getFileName()
    }
    return downloadPath + parentPath + filePath
}

private fun downloadRelativePath(relativeDir: String?): String {
    // A null or "/" argument adds no suffix, and a missing leading slash is added, so x and /x
    // both give the same suffix /x.
    val realRelativeDir = if (relativeDir == null || TextUtils.equals(relativeDir, "/")) ""
    else if (relativeDir.startsWith("/")) relativeDir else "/$relativeDir"
    return "Download/Acme/Download${realRelativeDir}"
}

private fun dcimRelativePath(relativeDir: String?): String {
    val realRelativeDir = if (relativeDir == null || TextUtils.equals(relativeDir, "/")) ""
    else if (relativeDir.startsWith("/")) relativeDir else "/$relativeDir"
    return "DCIM/Box${realRelativeDir}"
}

/**
 * 查询下载目录中同名文件的uri
 */
@RequiresApi(Build.VERSION_CODES.Q)
@JvmStatic
fun queryExistingUris(fileName: String, relativeDir: String?): List<String> {
    val list = ArrayList<String>()
    val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    val projection = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DATA)
    // The query matches on display name only; the folder is filtered afterwards by checking the
    // DATA column in code.
    val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
    val selectionArgs = arrayOf(fileName)

    val cursor = try {
        BaseApplication.getInstance2().contentResolver.query(
            collection,
            projection,
            selection,
            selectionArgs,
            null,
            null
        )
    } catch (e: Exception) {
        e.e()
        null
    }
    val downloadRelativePath = downloadRelativePath(relativeDir)
    // A failed or null query skips the loop and returns an empty list.
    while (cursor?.moveToNext() == true) {
        val columnIndex = cursor.getColumnIndex(MediaStore.Downloads.DATA)
        val data = (if (columnIndex >= 0) {
            try {
                cursor.getString(columnIndex)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }).orEmpty()
        // This is a substring test, so entries in subfolders below the expected relative path
        // match too.
        if (data.contains(downloadRelativePath)) {
            // Column 0 is _ID, the first entry of the projection.
            val id = cursor.getLong(0)
            val contentUri: Uri = ContentUris.withAppendedId(collection, id)
            list.add(contentUri.toString())
        }
    }
    cursor?.close()

    return list
}

/**
 * 同名添加backup_前缀
 */
private fun renameBackupUri(uri: String, fileName: String) {
    val values = ContentValues().apply {
        // Every matched entry gets the same new name: backup_ followed by the original file name.
        put(MediaStore.Downloads.DISPLAY_NAME, "backup_$fileName")
    }
    val result = kotlin.runCatching {
        BaseShellApplication.getInstance().contentResolver.update(Uri.parse(uri), values, null, null)
    }
    // Failures are reported but not rethrown, so path resolution carries on.
    if (result.isFailure) {
        StatisticsReporter.reportEvent("target30_rename_uri_error", result.exceptionOrNull()?.message.orEmpty())
    }
}

@JvmStatic
fun isScopedStorage(): Boolean {
    // The comparison is strictly greater than Q, so API 29 itself returns false.
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
}

@RequiresApi(Build.VERSION_CODES.Q)
@JvmStatic
fun insertDownloadUri(fileName: String, relativeDir: String?): String {
    val values = ContentValues()
    val mimeType = URLConnection.guessContentTypeFromName(fileName)

    values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
    values.put(MediaStore.Downloads.MIME_TYPE, mimeType)

    values.put(MediaStore.Downloads.RELATIVE_PATH, downloadRelativePath(relativeDir))

    // A thrown insert is reported and yields an empty string, as does a null URI, so callers
    // receive an empty path instead of an exception.
    val uriResult = runCatching {
        MediaStore.Downloads.EXTERNAL_CONTENT_URI.let {
            BaseApplication.getInstance2().contentResolver.insert(it, values)?.toString().orEmpty()
        }
    }
    if (uriResult.isFailure) {
        StatisticsReporter.reportEvent("target30_create_uri_error", uriResult.exceptionOrNull()?.message.orEmpty())
    }
    val uri = uriResult.getOrDefault("")
    "$values, uri: ${uri}"
    return uri
}
}
