/*
 * Lists the account's downloaded files that still exist on disk and are videos, builds a CloudFile
 * for each, and passes the list to the receiver through right. Under scoped storage a download's
 * localUrl may be a MediaStore Downloads content URI. For that case every Downloads row is first
 * mapped from its content URI string to its DATA path, and matching localUrl values are replaced
 * before the file checks.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.content.ContentUris
import android.content.Context
import android.os.ResultReceiver
import android.provider.MediaStore
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import java.io.File

@Tag("GetOfflineVideoJob")
class GetOfflineVideoJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetOfflineVideoJob") {

    override fun performExecute() {
        val offlineVideos = ArrayList<CloudFile>()
        val downloadFiles = DownloadCloudFilesQuery(commonParameters.bduss).getDownloadCloudFiles()
        if (ScopedStorage.isScopedStorage()) {
            val queryUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val selectColumn = arrayOf(
                    MediaStore.Downloads._ID,
                    MediaStore.Downloads.DATA)
            val cursor = context.contentResolver.query(queryUri, selectColumn, null, null, null)
            val pathMap = mutableMapOf<String, String>()
            // A null cursor skips the loop and leaves the map empty, so no localUrl is rewritten.
            while (cursor != null && cursor.moveToNext()) {
                // The key must equal the stored localUrl string exactly, or the lookup below finds
                // nothing.
                val uri = ContentUris.withAppendedId(queryUri, cursor.getLong(0)).toString()
                pathMap[uri] = cursor.getString(1)
            }
            CursorUtils.closeSafely(cursor)
            // 将MediaStore的uri替换为真实路径
            downloadFiles.forEach { download ->
                if (pathMap.containsKey(download.localUrl)) {
                    download.localUrl = pathMap[download.localUrl]
                }
            }
        }
        downloadFiles.forEach { download ->
            val file = File(download.localUrl)
            // An entry is dropped when its path is missing on disk, including a URI that was not
            // rewritten, or when FileType does not class it as video.
            if (file.exists() && FileType.isVideo(file.name)) {
                // Size and modification time come from the file on disk, while md5 and server path
                // come from the download record.
                val localFile = CloudFile(file.absolutePath).apply {
                    localUrl = file.absolutePath
                    filename = file.name
                    size = file.length()
                    localMTime = file.lastModified()
                    md5 = download.md5
                    path = download.path
                    isDir = 0
                }
                offlineVideos.add(localFile)
            }
        }
        receiver.right(offlineVideos)
    }
}
