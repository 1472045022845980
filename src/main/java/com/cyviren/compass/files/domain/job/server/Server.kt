/*
 * Builds the offline file list from the download directory, keeping only entries that match local
 * download records, and fetches file metadata from the server. offlineFilesFromLocal lists one
 * directory and pairs each child with a record. collectLocalFiles drives it depth-first from the
 * download root, using a stack of directories and collecting the plain files. fileMetasServer
 * JSON-encodes ids or urls and runs a blocking Retrofit call on the calling thread.
 */
package com.cyviren.compass.files.domain.job.server

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.system.io.CursorCloser
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.ScopedStorage
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.settings.DownloadPathUtils
import com.cyviren.compass.files.domain.job.server.response.MediaFileMetaResponse
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery
import org.json.JSONArray
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext
import java.io.File
import java.util.ArrayList
import java.util.Stack

/**
 * Lists one directory's children and keeps only those that match a download record. Matched
 * children come back as CloudFiles with directories first and then newest local modification time
 * first. Unmatched children are dropped, so an empty list is possible.
 */
@get:JvmName("offlineFilesFromLocalLambda")
val offlineFilesFromLocal: (Context, parent: CloudFile) -> List<CloudFile> =
    { context: Context, parent: CloudFile ->
     val files = mutableListOf<CloudFile>()
        val dirPath = parent.path
        val dirChildrenFile = PathUtils.listChildren(File(dirPath), false)

        val bduss = com.cyviren.compass.login.buildCommonParameters(Account, context).bduss
        val downloadCloudFileFromDb =
            DownloadCloudFilesQuery(bduss).getDownloadCloudFiles()

        if (ScopedStorage.isScopedStorage()) {
            // 把 path 转成 uri
            val audio = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            // Maps each Downloads content uri to its file path, so that records stored as uris can
            // be compared against real paths; a null cursor skips the loop.
            val proj = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DATA)
            val cursor = context.contentResolver.query(audio, proj, null, null, null)
            val paths = mutableMapOf<String, String>()
            var uri: String
            var path: String
            while (cursor?.moveToNext() == true) {
                uri = ContentUris.withAppendedId(audio, cursor.getLong(0)).toString()
                path = cursor.getString(1)
                paths[uri] = path
            }
            CursorCloser.close(cursor)

            // A record whose localUrl is one of these uris keeps the uri in localUri, and its
            // localUrl becomes the path. Records that are not uris stay unchanged.
            downloadCloudFileFromDb.forEach {
                if (paths.containsKey(it.localUrl)) {
                    it.localUri = it.localUrl
                    it.localUrl = paths[it.localUri]
                }
            }
        }

        dirChildrenFile.forEach { child ->// 根据下载记录进行校对，找不到的就不显示了
            var it = child
            // The rename happens only when requestPermissionStorage returns false. `it` switches
            // to the new file only if renameTo succeeds; otherwise the suffixed name is matched as
            // is. Any thrown error is ignored.
            if (it.path.endsWith(".jaldevel.p.downloading")) { // 尝试全部改成正常文件
                val context = ActivityLifecycleManager.getCurrentActivity()
                // 检查有没有存储权限，没有权限的话不给改
                val shouldContinue = if (context is FragmentActivity) {
                    // 检查 每次进入文件模式，都提示权限申请
                    DriveContext.requestPermissionStorage(
                        context
                    ) == false
                } else {
                    // With no FragmentActivity in front, for example a null current activity, the
                    // file keeps its suffix.
                    false
                }
                if (shouldContinue) {
                    try {
                        val renamed = File(it.path.removeSuffix(".jaldevel.p.downloading"))
                        if (it.renameTo(renamed)) {
                            it = renamed
                        }
                    } catch (_: Throwable) {

                    }
                }

            }
            // A null match skips this child, so files with no download record are not listed.
            val matchCloud = matchCloudFile(it, downloadCloudFileFromDb)
            matchCloud?.let { ud ->// 下载文件中没找到说明有可能不是本人同名文件
                val file = CloudFile(it.absolutePath)
                file.localUrl = it.absolutePath
                file.localUri = ud.localUri
                file.filename = it.name
                file.parent = parent
                file.size = it.length()
                file.localMTime = it.lastModified()
                if (it.isDirectory) {
                    // Directories take only localUri from the matched record, which is simply the
                    // first record found under them.
                    file.isDir = 1;// 文件夹不做匹配
                } else {
                    file.isDir = 0
                    // Files also take the cloud path and md5 from the record they matched exactly.
                    file.path = ud.path
                    file.md5 = ud.md5
                }
                files.add(file)
            }
        }
        files.sortedWith(
            Comparator<CloudFile> { o1, o2 -> compareValues(o2.isDir, o1.isDir) }
                .then(Comparator { o1, o2 -> compareValues(o2.localMTime, o1.localMTime) })
        )
    }

/**
 * Either ids or urls are sent, never both. For example, fidList ["1","2"] gives fids ["1","2"] and
 * urls null even if fileUrls is given. If both lists are null or empty, neither is sent.
 */
@get:JvmName("fileMetasServerLambda")
internal val fileMetasServer:
        (List<String>?, List<String>?, Boolean, Boolean, CommonParameters) -> MediaFileMetaResponse? =
    { fidList, fileUrls, multiLink, saferwx, commonParameters ->
        val fids = if (fidList.isNullOrEmpty()) {
            null
        } else {
            JSONArray(fidList).toString()
        }
        val urls = if (fids.isNullOrBlank() && !fileUrls.isNullOrEmpty()) {
            JSONArray(fileUrls).toString()
        } else {
            null
        }
        val api: IApi = RetrofitApiFactory.create(commonParameters, "/api/", IApi::class.java)
        val call = api.getFileMetas(
            fids,
            urls,
            hidden = if (saferwx) "1" else null,
            dlink = if (multiLink) "1" else null
        )
        ResponseParser.parse(call.execute()) as MediaFileMetaResponse?
    }

/** [offlineFilesFromLocal], under the name the offline jobs call. */
fun getOfflineFilesFromLocal(): (Context, CloudFile) -> List<CloudFile> = offlineFilesFromLocal

/** [fileMetasServer], under the name the meta job calls. */
internal fun getFileMetasServer() = fileMetasServer

/**
 * Walks the download tree iteratively and returns every matched non-directory entry; the order
 * follows stack pops, so there is no global sort.
 */
fun collectLocalFiles(): ArrayList<CloudFile> {
    val allFiles = ArrayList<CloudFile>()
    val context = BaseShellApplication.getInstance()
    val rootDirectPath = DownloadPathUtils.getDownloadDirectory(context)
    val pathStack = java.util.Stack<CloudFile>().apply { push(CloudFile(rootDirectPath)) }

    val offlineFilesFromLocal = offlineFilesFromLocal
    while (!pathStack.isEmpty()) {
        offlineFilesFromLocal(context, pathStack.pop()).let {
            pushDirsAndCollectFiles(it, pathStack, allFiles)
        }
    }

    return allFiles
}

// List 中是子目录或者是文件都可以，这里会进行拆分
private fun pushDirsAndCollectFiles(
    fileList: List<CloudFile>,
    dirStack: Stack<CloudFile>,
    fileList1: ArrayList<CloudFile>
) {
    // An empty listing adds nothing to the stack or the result.
    if (fileList.isEmpty()) {
        return
    }
    fileList.forEach {
        // Entries whose isDir() is true are queued for their own listing. The rest are returned.
        if (it.isDir()) {
            dirStack.push(it)
        } else {
            fileList1.add(it)
        }
    }
}

private fun matchCloudFile(
    file: File,
    downloadCloudFileFromDb: List<CloudFile>
): CloudFile? {
    // A child with this exact name is never matched, whether it is a file or a directory.
    return if (TextUtils.equals(file.name, "_pcs_.safebox")) {
        // 忽略保险箱文件
        null
    } else {
        if (file.isDirectory) {  //文件夹查看是不是有包含关系的文件存在
            // The trailing "/" keeps /d/Music from matching a record at /d/Music2/a.mp3, while
            // /d/Music/a.mp3 still matches.
            downloadCloudFileFromDb.firstOrNull { it.localUrl.contains(file.absolutePath + "/") }
        } else {
            downloadCloudFileFromDb.firstOrNull {
                // Files need an exact absolute-path match; if several records share the path, the
                // first one wins.
                TextUtils.equals(file.absolutePath, it.localUrl)
            }
        }
    }
}
